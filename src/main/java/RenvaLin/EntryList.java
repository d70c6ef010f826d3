/*
 * Keeps a Vector of Entry objects in step with the "entry" child nodes of an ElementNode: each
 * change is applied to the tree first, then to the vector. List indexes are offset by the position
 * of the first "entry" child, so any non-entry children before it are skipped.
 */
package RenvaLin;

import java.util.Vector;

class EntryList extends Vector
		implements Cloneable
{
	ElementNode tree;

	EntryList(ElementNode tree)
	{
		this.tree = tree;
	}

	// locate the first "entry" node
	private int firstEntryIndex()
	{
		int i = 0, cnt = tree.getChildCount();
		while(i < cnt && !tree.getChild(i).getName().equals("entry"))
		{
			i ++;
		}
		// no "entry" found: start at 0
		return (i == cnt ? 0 : i);
	}

	@Override
	public void add(int index, Object element)
	{
		int i = firstEntryIndex();
		// With two non-entry children before the entries, index 1 inserts at child 3. When no
		// entry exists yet, the offset is 0.
		this.tree.insertChild(((Entry) element).getNode(), i + index);
		super.add(index, element);
	}

	@Override
	public boolean add(Object o)
	{
		// Appends as the tree's last child, not at the entry offset.
		this.tree.addChild(((Entry) o).getNode());
		return super.add(o);
	}

	@Override
	public void clear()
	{
		while(this.tree.findChild("entry") != null)
		{
			this.tree.removeChild("entry");
		}
		super.clear();
	}

	@Override
	public boolean remove(Object o)
	{
		this.tree.removeNode(((Entry) o).getNode());
		return super.remove(o);
	}

	@Override
	public Object remove(int index)
	{
		int i = firstEntryIndex();
		this.tree.removeAt(i + index);
		return super.remove(index);
	}

	@Override
	public Object set(int index, Object element)
	{
		Object o;
		// Removing and re-adding at the same index puts the new node at the old node's tree
		// position.
		o = remove(index);
		add(index, element);
		return o;
	}
}
