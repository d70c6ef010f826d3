/*
 * Splits a dotted or bracketed path into segments and hands them out one at a time; setPath resets
 * the cursor, and next returns null when no path is set or every segment has been used.
 */
package RenvaLin;

import java.util.Vector;

class PathParser {
	private Vector<String> segments = null;
	private int position = 0;

	public void setPath(String path) {
		this.segments = PathParser.splitPath(path);
		this.position = 0;
	}
	
	public String next () {
		if (this.segments != null && this.hasNext()) {
			return this.segments.get(this.position++);
		} else {
			return null;
		}
	}
	
	public boolean hasNext () {
		return this.segments != null && this.position < this.segments.size();
	}
	
	/**
	 * Examples: "$x" and "a.b" are expressions, "/a" is not, and neither are "a./b", "a..b" or
	 * ".a", since the first dot must not lead and must be followed by something other than a dot
	 * or slash.
	 */
	public static boolean isPathExpression(String path) {
		if (StringUtil2.isEmpty(path)) {
			return false;
		}
		if (path.charAt(0) == '$') {
			return true;
		}
		if (path.charAt(0) == '/') {
			return false;
		}
		if (path.indexOf("['") >= 0 && path.indexOf("']") > 0) {
			return true;
		}
		int dotIndex = path.indexOf(46);
		if (dotIndex > 0 && path.length() > dotIndex + 1 && path.charAt(dotIndex + 1) != '.' && path.charAt(dotIndex + 1) != '/') {
			return true;
		}
		return false;
	}
	
	private static Vector<String> splitPath(String path) {
		char current;
		// Example: "a['b.c'][0]" gives a, b.c and [0]; "a..b" gives a, .. and b. Quoted text is
		// skipped whole, so dots inside it do not split.
		Vector<String> vector = new Vector<String>();
		int start = 0;
		int length = path.length();
		char previous = current = '0';
		if (length <= 0) {
			return vector;
		}
		for (int i = 0; i < length; ++i) {
			current = path.charAt(i);
			switch (current) {
			case '.': {
				if (previous == '.') {
					vector.add("..");
				} else if (i - start > 0) {
					vector.add(StringUtil2.substring(path, start, i));
				}
				start = i + 1;
				break;
			}
			case '[': {
				if (i - start > 0) {
					vector.add(StringUtil2.substring(path, start, i));
				}
				start = i;
				break;
			}
			case ']': {
				if (previous == '\'') {
					vector.add(StringUtil2.substring(path, start + 2, i - 1));
				} else {
					vector.add(StringUtil2.substring(path, start, i + 1));
				}
				start = i + 1;
				break;
			}
			case '\'': {
				// skip to the closing quote
				for (int j = i + 1; j < length; ++j) {
					if (path.charAt(j) != '\'') continue;
					i = j;
					break;
				}
				break;
			}
			}
			previous = current;
		}
		if (start < length) {
			vector.add(StringUtil2.substring(path, start));
		}
		return vector;
	}
}
