/*
 * Joins two path strings and converts the result to the platform separator.
 */
package RenvaLin;

import java.io.File;

class PathUtil {
	public static String tempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String joinPath(String path1, String path2) {
		if (path1 == null || path1.length() == 0)
			return path2;
		if (path2 == null || path2.length() == 0)
			return path1;
		// A second path that starts with a slash or backslash is returned as it is, skipping the
		// join.
		if (path2.startsWith("\\") || path2.startsWith("/"))
			return path2;
		path1 = path1.replaceAll("\\\\", "/");
		path2 = path2.replaceAll("\\\\", "/");

		if (!path1.endsWith("/")) {
			path1 = path1 + "/";
		}

		// Slashes become File.separator, whose backslash is doubled because replaceAll reads it as
		// an escape; on Windows, a and b/c give a\b\c.
		return (path1 + path2).replaceAll("/", File.separator.replaceAll(
				"\\\\", "\\\\\\\\"));
	}
}
