/*
 * Record store over an existing file opened read-write, with every write, mode and transaction
 * call forwarded to a Journal built on the same RandomAccessFile. The constructor reads the header
 * before passing its mode and size to the journal. truncateAndWrite applies any pending size
 * change to the store, the file and the journal before writing the batch.
 */
package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStore extends BaseStore implements RecordStore {
	Journal journal;

	RandomAccessFile file = null;

	public RandomAccessFileStore(String fileName, CompressorBase compressor,
			String journalName, StoreOptions options) throws IOException {
		super(options);
		this.fileName = fileName;
		this.journalName = journalName;
		File f = new File(fileName);
		// A missing file is an error and is not created.
		if (!f.exists())
			throw new IOException("File " + fileName
					+ " does not exist or has been deleted.");
		this.store = new RandomAccessSource(fileName, "rw");
		try {
			this.file = this.store.getFile();
			this.journal = new Journal(this.file, compressor, journalName);
			readHeader();
			this.journal.setMode(this.mode);
			this.journal.setSize(this.size);
		} catch (CompressionException e) {
			// On a CompressionException during setup, the store is closed, any close error is
			// ignored, and the original exception is rethrown.
			try {
				this.store.close();
			} catch (Exception exception) {
			}
			throw e;
		}
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws IOException {
		this.journal.setAutoCommit(autoCommit);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.journal.setReadOnly(readOnly);
	}

	@Override
	public void close() throws IOException {
		super.close();
		this.journal.close();
	}

	@Override
	public void truncateAndWrite(WriteBatch batch) throws IOException {
		if (this.pendingSize != 0L) {
			this.store.setSize(this.pendingSize);
			this.file.setLength(this.pendingSize);
			this.journal.setSize(this.pendingSize);
			this.journal.sync();
			// Clearing pendingSize makes the resize run once; 0 means no resize is pending.
			this.pendingSize = 0L;
		}
		this.journal.writeRecord(batch);
	}

	public void flushJournal() throws IOException {
		this.journal.flushJournal();
	}

	@Override
	public void write(byte[] key, int locCount, int valSize) throws IOException {
		this.journal.write(key, locCount, valSize);
	}

	@Override
	public void setMode(int mode) {
		this.journal.setMode(mode);
	}

	@Override
	public void begin() throws IOException, CompressionException {
		this.journal.begin();
	}

	@Override
	public void commit() throws IOException {
		this.journal.commit();
	}

	@Override
	public void setName(String name) {
		this.journal.setName(name);
	}

	@Override
	public void setSize(long size) {
		this.journal.setSize(size);
	}
}
