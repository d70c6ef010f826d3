package RenvaLin;

/** Path helpers of the remote stores; the joining helpers are PathUtil's. */
class PathUtils extends PathUtil {

	/**
	 * Splits a '/' (or '\') separated path in two. atFirst: at its first separator, after any
	 * leading one ("/bucket/dir/a.xlsx" gives "bucket" and "dir/a.xlsx"), as bucket stores name a
	 * bucket and a key. Otherwise at its last separator ("/dir/sub/a.xlsx" gives "/dir/sub" and
	 * "a.xlsx"), as the folder and the name of an entry.
	 */
	public static void splitPath(String path, BufferList head, BufferList tail, boolean atFirst) {
		String p = path == null ? "" : path.replace('\\', '/');
		head.clear();
		tail.clear();
		if (atFirst) {
			while (p.startsWith("/"))
				p = p.substring(1);
			int slash = p.indexOf('/');
			head.set(slash < 0 ? p : p.substring(0, slash));
			tail.set(slash < 0 ? "" : p.substring(slash + 1));
		} else {
			int slash = p.lastIndexOf('/');
			head.set(slash < 0 ? "" : p.substring(0, slash));
			tail.set(p.substring(slash + 1));
		}
	}
}
