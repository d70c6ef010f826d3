package RenvaLin;

import java.util.Vector;

/**
 * A sorted, doubly linked list of non-overlapping ranges of long values.
 */
@SuppressWarnings({ "serial", "rawtypes" })
class LongRangeSet {
	// Ranges are inclusive, kept in ascending order from head to tail, and never overlap.
	private RangeNode2 head = null, tail = null;

	public boolean isEmpty() {
		return head == null;
	}

	public RangeNode2 getTail() {
		if(this.isEmpty()) {
			return null;
		}
		return tail;
	}
	
	public Vector toList() {
		Vector dest = new Vector();
		RangeNode2 node = head;
		while (node != null) {
			dest.add(node);
			node = node.next;
		}
		return dest;
	}
	
	/**
	 * Add a value to the range.
	 * 
	 * @param v
	 *            the value to add
	 * @return true if the value was successfully added, false if the value was
	 *         already within a range
	 */
	public boolean add(long v) {		
		// The first value becomes the only range, which is both head and tail.
		if (tail == null) {
			tail = new RangeNode2(v);
			head = tail;
			return true;
		} else {
			RangeNode2 node = null;
			RangeNode2 prev = null;

			node = tail;

			// The search walks backward from the tail, so adding values in ascending order touches
			// only the last node.
			while (node != null) {
				// This value is less than the boundary of the current node.
				if (v < (node.start - 1)) {
					node = node.prev;
					continue;
				}
				// This value matches the lower boundary of the current node.
				else if (v == (node.start - 1)) {
					// E.g. ranges [1,3] and [5,7]: adding 4 turns [5,7] into [4,7], which then
					// merges with [1,3] into [1,7].
					node.start--;					
					mergeWithPrevious(node);
					return true;
				}
				/* This value falls anywhere within a range. Indicate a
				 * duplicate exists. */
				else if (v >= node.start && v <= node.end) {
					return false;
				}
				// This value matches the upper boundary of the current node.
				else if (v == (node.end + 1)) {
					
					node.end++;
					
					// The value was not below node.start - 1 for the following node, so it may now
					// touch that node and must be merged.
					mergeWithNext(node);
					
					return true;
				}
				// This value falls between nodes. Insert a new node.
				else {
					// The value lies above node.end + 1 and below the following node, so it gets a
					// range of its own after node.
					RangeNode2 newNode = new RangeNode2(v);

					prev = node;
					node = node.next;

					newNode.prev = prev;
					newNode.next = node;

					prev.next = newNode;

					if (node != null) {
						node.prev = newNode;
					} else {
						tail = newNode;
					}

					return true;
				}
			}

			// The value is below every range with a gap, so it becomes the new head.
			node = new RangeNode2(v);

			// Prepend to head.
			node.next = head;
			head.prev = node;

			head = node;

			return true;
		}
	}

	/**
	 * Remove a set of values from the range.
	 * 
	 * @param values
	 *            pairs of lower and upper bounds to remove
	 * @return pairs of lower and upper bounds of the values that were removed
	 */
	public Vector removeValues(long[] values) {
		Vector nodes = new Vector();
		RangeNode2 node = head, found = null;
		int index = 0;

		// values must hold ascending inclusive pairs. An odd length makes values[index + 1] throw
		// ArrayIndexOutOfBoundsException.
		while ((node != null) && (index < values.length)) {
			long lowerBound = values[index], upperBound = values[index + 1];

			if (lowerBound < node.start) {
				// The pair lies wholly below this node, so move on to the next pair against the
				// same node.
				if (upperBound < node.start) {
					index += 2;
					continue;
				} else if (upperBound < node.end) {
					/* The start of the node falls within the range; the
					 * existing node gets adjusted, but there is no
					 * requirement to create a new node. */
					nodes.add(node.start);
					nodes.add(upperBound);
					node.start = upperBound + 1;
					index += 2;
					continue;
				} else {
					/* Node is entirely within range. Return this node and
					 * advance to the next one. */
					nodes.add(node.start);
					nodes.add(node.end);
					found = node;
					node = node.next;
					unlink(found);
					continue;
				}
			} else if (lowerBound <= node.end) {
				if (upperBound < node.end) {
					// Node range must be split into two.
					if (lowerBound == node.start) {
						// Adjust start
						nodes.add(node.start);
						nodes.add(upperBound);
						node.start = upperBound + 1;
						index += 2;
						continue;
					} else {
						// Create a new node
						nodes.add(lowerBound);
						nodes.add(upperBound);

						// Splits the node, e.g. removing [4,6] from [1,10] leaves [1,3] and [7,10]
						// and reports 4 and 6.
						RangeNode2 newNode = new RangeNode2(node.start,
								lowerBound - 1);

						node.start = upperBound + 1;

						insertBefore(node, newNode);

						// Advance to the next set of searchable values.
						index += 2;

						continue;
					}
				} else {
					// Node is entirely contained in range.
					if (lowerBound == node.start) {
						nodes.add(node.start);
						nodes.add(node.end);
						found = node;
						node = node.next;
						unlink(found);
						continue;
					} else {
						// Truncate the node.
						nodes.add(lowerBound);
						nodes.add(node.end);
						// The pair may reach into following nodes, so index stays and the walk
						// moves on to the next node.
						node.end = lowerBound - 1;
					}
				}
			}

			node = node.next;
		}

		return nodes;
	}

	private void unlink(RangeNode2 node) {
		if (head == node)
			head = node.next;
		if (tail == node)
			tail = node.prev;
		if (node.prev != null)
			node.prev.next = node.next;
		if (node.next != null)
			node.next.prev = node.prev;
		node.prev = null;
		node.next = null;
	}

	// tail is left as it is, because the new node always sits before an existing one.
	private void insertBefore(RangeNode2 existingNode, RangeNode2 newNode) {
		if (head == existingNode)
			head = newNode;
		newNode.prev = existingNode.prev;
		newNode.next = existingNode;
		if (existingNode.prev != null)
			existingNode.prev.next = newNode;
		existingNode.prev = newNode;
	}

	private void mergeWithPrevious(RangeNode2 currentNode) {
		if (currentNode.prev != null
				&& currentNode.prev.end + 1 == currentNode.start) {
			// The current node's range is folded into the previous node, and the current node is
			// dropped.
			currentNode.prev.end = currentNode.end;
			unlink(currentNode);
		}
	}

	private void mergeWithNext(RangeNode2 currentNode) {
		if (currentNode.next != null
				&& currentNode.end + 1 == currentNode.next.start) {
			currentNode.next.start = currentNode.start;
			unlink(currentNode);
		}
	}
}
