package RenvaLin;

import java.io.InputStream;
import java.util.Arrays;

/**
 * <p/>
 * Writes extracted archive data, with a target directory and file path.
 * <p/>
 */

public class ExtractingStreamWriter extends CompressionComponent implements DataListener {
	/**
	 * The directory into which the files are extracted.
	 */
	private String directoryPath;

	/**
	 * The stream attached to the archive.
	 */
	private ArchiveStream archiveStream;

	private int retryCount;

	private boolean finished;

	/**
	 * Should the extracted file data be merged.
	 */
	private boolean mergeExtracted;

	/**
	 * The filePath specified by the user.
	 */
	private String filePath;

	private InputStream inputStream;

    private byte[] buffer;

    /**
     * The size of the buffer.
     */
    private int bufferSize;

	/**
	 * This constructor specifies the provider to use and the settings of the component.
	 * <p/>
	 *
	 * @param provider The provider to be used for communication between objects.
	 * @param input An object containing attribute settings.
	 *
	 */
	public ExtractingStreamWriter(Object provider, Object input) {
		super(input);

		//only a message provider is taken
		if (provider instanceof CompressionListener) {
			this.provider = (CompressionListener) provider;
        }

		// Paths start empty and no archive stream is open until a source is set.
		retryCount = 0;
		finished = false;
		mergeExtracted = false;
		filePath = "";
		directoryPath = "";
		inputStream = null;
		archiveStream = null;
		buffer = EMPTY_BUFFER;
        bufferSize = 0;
    }

	public void setBufferSize(int value) {
        bufferSize=value;
    }

	/**
	 * Handles two option names here. A query returns the boolean as text, and a set returns an
	 * empty string. Any other name goes to the superclass.
	 */
	@Override
	protected String config(OptionSet options) throws
			CompressionException {
		// check for a set/get of the properties without LinkedValues
		if (options.is("writetoprogressevent")) {
			if (options.isQuery())
				return "" + isWriteToProgressEvent();
			else {
				boolean value = options.getBoolean();
				setWriteToProgressEvent(value);
				return "";
			}

		} else if (options.is("MergeExtractedData")) {
			if (options.isQuery())
				return "" + mergeExtracted;
			else {
				mergeExtracted = options.getBoolean();
				return "";
			}

			// if it wasn't one of the previous props, pass it up
		} else
			return super.config(options);
	}

	/**
	 * This method sets the filePath property. This property is the path of the file to open.
	 * <p/>
	 *
	 * @param filePath The path to the file to open.
	 *
	 * @throws CompressionException
	 */
	public void setFilePath(String filePath) throws
			CompressionException {
		// Changing the path while state is 2 raises error 125.
		if (state == 2) {
			raiseError(125, "Component is busy.");
		}

		this.filePath = normalizePath(filePath);
	}

	/**
	 * This method set the fileName property.
	 *
	 * @param fileName The archive fileName.
	 *
	 * @throws CompressionException The exception thrown.
	 */
	@Override
	public void setFileName(String fileName) throws
			CompressionException {
		super.setFileName(fileName);
		// Closed after the name changes so a stream opened on the previous archive is not reused.
		closeStreams();
	}

	/**
	 * Sets the input stream property to the object specified
	 * <p/>
	 *
	 * @param input The new input stream.
	 */
	@Override
	public void setInputStream(InputStream input) {
        this.input = input;
        // Closed for the same reason as in setFileName.
        closeStreams();
    }
	/**
	 * This method set the directoryPath property.
	 *
	 * @param directoryPath The directory path to use.
	 *
	 * @throws CompressionException The exception thrown.
	 */
	public void setDirectoryPath(String directoryPath) throws
	CompressionException {
        this.directoryPath = normalizePath(directoryPath);

		// An empty directory stays empty. Otherwise a separator is appended unless the path
		// already ends in / or \, so "out" becomes "out" followed by pathSeparator.
		if (!directoryPath.equals("")) {
			if (!endsWithSeparator(directoryPath))
				this.directoryPath = this.directoryPath + pathSeparator;
		}
	}

	/**
	 * Closes the archive stream.
	 *
	 */
	@Override
	protected void closeStreams() {

		if (archiveStream != null) {
            try {
                archiveStream.close();
            } catch (Exception e) {
            	throw new CompressionException(e);
            } finally {
                // Cleared even when close fails, so a failed close is not repeated. The failure is
                // rethrown wrapped in CompressionException.
                archiveStream = null;
            }
        }
    }

    @Override
    public void onData(byte[] data, int offset, int length) {
        // dispatchData receives only the array and a length, so the data must start at index 0.
        // With offset 4 and length 10 the copy holds data[4] to data[13]. With offset 0 the array
        // is passed uncopied and may be longer than length.
        if (offset != 0) {
            data = Arrays.copyOfRange(data, offset, offset + length);
        }
        dispatchData(data, length, currentEntry, currentTarget);
    }

	/**
	 * This method returns true if the string ends with a separator.
	 * <p/>
	 *
	 * @param path The directory path.
	 *
	 * @return boolean value.
	 */
	private boolean endsWithSeparator(String path) {
		// Both / and \ count as separators on every platform; an empty path never ends in one.
		if (path.length() == 0)
			return false;

		char separator = path.charAt(path.length() - 1);

		return separator == '/' || separator == '\\';
    }
}
