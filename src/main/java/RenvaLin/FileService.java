package RenvaLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * The FileProvider implementation based upon java.io.File. Used to access
 * local files.
 * 
 */

public class FileService implements FileProvider {
	/**
	 * Used by resolvePath to map every path through NameMapper.
	 */
	RenderContext pathResolver;

	/**
	 * Creates FileService.
	 */
	public FileService(RenderContext pathResolver) {
		this.pathResolver = pathResolver;
	}

	/**
	 * @return the filename from the given resolved path including file
	 *         extension.
	 */
	@Override
	public String getFileName(String resolvedPath) {
		return new File(resolvePath(resolvedPath)).getName();
	}

	/**
	 * @return the last modified timestamp of the given file.
	 */
	@Override
	public long getLastModified(String resolvedPath) throws ProviderException {
		File file = new File(resolvePath(resolvedPath));
		if (!file.exists())
			throw new ProviderException("file:FileService",
					"The specified file does not exist.");

		return file.lastModified();
	}

	/**
	 * Resolves the given path into a local file path.
	 * 
	 * @param raw
	 *            the raw file path.
	 */
	public String resolvePath(String raw) {
		String path = raw;

		// check path type
		boolean isRemote = false;

		String work = path;
		if (File.separator.equals("\\")) { // windows
			isRemote = false; // default to local

			// strip any protocol part
			if (path.startsWith("file:///"))
				path = path.substring(8);
			else if (path.startsWith("file://"))
				path = path.substring(5);
		} else
			// try to create a file in case it is in unix
			try {
				// if success, no need to check rfi
				new File(work).getCanonicalPath();
			} catch (Exception e) {
				// if failed, try again with rfi
				isRemote = true;
			}

		// try to parse rfi
		if (isRemote) {
			// Reached only off Windows, where no file: prefix is stripped and getCanonicalPath
			// threw. A parse failure leaves the path unchanged.
			try {
				// create rfi
				RemoteFileInfo rfi = new RemoteFileInfo(path);

				path = rfi.getPath();
			} catch (Exception ex) {
			}
		}

		// map the path through the context
		return (NameMapper.resolve(pathResolver, path));
	}

	/**
	 * Opens the resolved file for reading.
	 */
	@Override
	public InputStream openInputStream(String path, String encoding,
			boolean gzipped) throws java.io.IOException {
		// encoding and gzipped are not used; the stream delivers the raw file bytes.
		File file = new File(resolvePath(path));
		return new FileInputStream(file);
	}

	/**
	 * Opens the resolved file for writing. A '+' in the mode string appends,
	 * an 'f' creates the missing parent directories.
	 */
	@Override
	public OutputStream openOutputStream(String path, String encoding,
			boolean gzipped) throws java.io.IOException {
		path = resolvePath(path);

		// Here encoding carries mode flags, not a charset.
		boolean append = false;
		if (encoding.indexOf('+') >= 0)
			append = true;

		if (encoding.indexOf('f') >= 0) {
			int idx = path.lastIndexOf(File.separatorChar);
			if (idx != -1) {
				String parent = path.substring(0, idx);
				File file = new File(parent);
				// The mkdirs result is ignored; a parent that could not be created shows up as a
				// FileOutputStream failure.
				file.mkdirs();
			}
		}

		File file = new File(path);

		return new FileOutputStream(file, append);
	}

	@Override
	public FileInfo2[] listFiles(String pathName,
			String filter, String fileType) throws java.io.IOException,
			ProviderException {
		File dir = new File(resolvePath(pathName));
		String[] files = null;

		// check fileType
		if (fileType.equals("file"))
			files = dir.list(new FilePatternFilter(filter));
		else if (fileType.equals("dir"))
			files = dir.list(new DirectoryPatternFilter(filter));
		else if (fileType.equals("all") || fileType.equals(""))
			files = dir.list();

		// null for an unknown fileType, and also when the path is not a listable directory, since
		// File.list returns null then.
		if (files == null)
			return null;

		// Sorted by natural String order, so case matters.
		Arrays.sort(files);
		FileInfo2[] fileInfos = new FileInfo2[files.length];

		for (int i = 0; i < files.length; i++) {
			fileInfos[i] = new FileInfo2();

			fileInfos[i].name = files[i];

			File file = new File(resolvePath(pathName), files[i]);

			fileInfos[i].lastModified = file.lastModified();

			fileInfos[i].path = file.getCanonicalPath();

			CalendarDate dt = new CalendarDate(new Date(file.lastModified()));
			fileInfos[i].modifiedText = dt.format("s");

			if (file.isFile()) {
				fileInfos[i].type = "file";
				// size is set for plain files only.
				fileInfos[i].size = file.length();
			} else if (file.isDirectory()) {
				fileInfos[i].type = "dir";
			} else
				fileInfos[i].type = "unknown";
		}

		return fileInfos;
	}

	@Override
	public boolean exists(String pathName, String fileType)
			throws java.io.IOException, ProviderException {
		File dir = new File(resolvePath(pathName));
		// fileType is ignored; any existing entry counts.
		return dir.exists();
	}

	@Override
	public String getType(String pathName, String fileType)
			throws java.io.IOException, ProviderException {
		File file = new File(resolvePath(pathName));
		if (file.isFile())
			return "file";
		else if (file.isDirectory())
			return "dir";
		else
			return "unknown";
	}

	@Override
	public String getParentPath(String pathName) throws IOException,
			ProviderException {
		String ret = pathName;
		File file = new File(resolvePath(pathName));

		// Without a parent, the input path is returned as given, not resolved.
		if (file.getParentFile() != null)
			ret = file.getParentFile().getAbsolutePath();

		if (file.isFile()) {
		}

		return ret;
	}
}
