/*
 * Extraction target for a zip archive: it tracks which entries are selected, opens a file per
 * entry under the extract directory, counts processed bytes, and on close checks the CRC and
 * applies dates and attributes. Per entry the calls are openOutputStream, writeData for each
 * chunk, then closeEntry; currentStream and currentFile carry the open entry between them, so only
 * one entry can be open at a time. computeTotalSize sets the archive's total from the selected
 * entries. Each target path is checked to stay within the extract directory after
 * canonicalization.
 */
package RenvaLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ZipFileExtractor
  implements IndexedStore
{
  private ZipArchive archive;
  private ByteStore byteStore = new ByteStore();
  private OutputStream currentStream = null;
  /**
   * One flag per entry, all false at construction, indexed like the archive's entry list.
   */
  private BooleanList extractionFlags = new BooleanList();
  private File currentFile = null;

  public ZipFileExtractor(ZipArchive archive)
  {
    this.archive = archive;
    for (int i = 0; i < archive.getEntries().size(); i++)
      this.extractionFlags.add(false);
  }

  public void selectAll()
  {
    for (int i = 0; i < this.archive.getEntries().size(); i++)
      this.extractionFlags.set(i, true);
  }

  public void setSelected(int index, boolean isSelected)
  {
    this.extractionFlags.set(index, isSelected);
  }

  @Override
  public boolean isSelected(int index) {
    return this.extractionFlags.get(index);
  }

  /**
   * Resets both byte counters and sums the sizes of selected entries; with entries of 10, 20 and
   * 30 bytes and the first and last selected, the total is 40.
   */
  public void computeTotalSize()
  {
    this.archive.setTotalBytes(0L);
    ((ExtractionHost)this.archive).setProcessedBytes(0L);
    for (int i = 0; i < this.archive.getEntries().size(); i++) {
      IndexedArchiveEntry entry = (IndexedArchiveEntry)this.archive.getEntries().get(i);
      if (this.extractionFlags.get(i))
        this.archive.setTotalBytes(this.archive.getTotalBytes() + entry.getSize());
    }
  }

  /**
   * Returns the stream for the entry, or null when the entry is skipped, is a directory, is
   * refused by overwrite resolution or the archive is streaming. The before-extract handler gets
   * the inverted selection as a skip flag and may change it.
   */
  @Override
  public OutputStream openOutputStream(int index, boolean isDirectory)
  {
    IndexedArchiveEntry entry = 
      (IndexedArchiveEntry)this.archive.getEntries().elementAt(index);
    boolean nonSelection = !this.extractionFlags.get(index);

    // the handler may change this flag to skip the entry
    boolean[] checksumFail = { nonSelection };
    ((ExtractionHost)this.archive).fireBeforeExtract(index, checksumFail);
    // A selected entry skipped by the handler still adds its size to processed bytes, matching
    // what computeTotalSize counted; a 100-byte entry adds 100.
    if (checksumFail[0]) {
      if (!nonSelection) {
        ((ExtractionHost)this.archive).setProcessedBytes(this.archive.getProcessedBytes() + 
          entry.getSize());
      }
      return null;
    }

    // If the handler clears the skip flag for an unselected entry, it is extracted anyway, with
    // its size added to processed bytes first.
    if (nonSelection) {
      ((ExtractionHost)this.archive).setProcessedBytes(this.archive.getProcessedBytes() + 
        entry.getSize());
    }

    // The mapped path is stored back into the entry, so later steps and warnings see it.
    if (this.archive.shouldMapPaths())
      entry.setFilePath(this.archive.mapPath(entry.getFilePath()));
    String path;
    // A directory is created only when it has a path and an extract directory is set; a failed
    // mkdirs reports through fireError instead of throwing, and a directory always yields null.
    if (isDirectory) {
      if ((entry.getFilePath().length() > 0) && (this.archive.hasExtractDirectory())) {
        path = this.archive.getExtractDirectory() + entry.getFilePath();
        checkInsideExtractDirectory(path);
        if ((!new File(path).exists()) && 
          (!new File(path).mkdirs()))
          this.archive.fireError(113, "Failed to create necessary directories.");
      }
    }
    else {
      // In streaming mode no file is opened; data reaches listeners through writeData instead.
      if (this.archive.isStreaming())
        return null;
      this.currentFile = resolveOutputFile(index);
      try {
        if (this.currentFile != null) {
          this.currentStream = 
            new FileOutputStream(this.currentFile);
        } else
          return null;
      }
      catch (FileNotFoundException e) {
        throw new CompressionException(e);
      }
      this.archive.fireData(index, null, 0, 0);
      return this.currentStream;
    }

    return null;
  }

  /**
   * Prefixes the extract directory when one is set and the path is non-empty, checks containment,
   * records the path as the archive's current file, and lets resolveOverwrite refuse or replace
   * the name in the one-element array; refusal gives null.
   */
  private File resolveOutputFile(int index)
  {
    IndexedArchiveEntry entry = 
      (IndexedArchiveEntry)this.archive.getEntries().elementAt(index);
    String path = entry.getFilePath();
    if ((!path.equals("")) && (this.archive.hasExtractDirectory())) {
      path = this.archive.getExtractDirectory() + path;
    }
    checkInsideExtractDirectory(path);
    this.archive.setCurrentFile(path);
    String[] fileNamePtr = { path };
    try {
      if (!this.archive.resolveOverwrite(fileNamePtr, index, 
        false)) {
        return null;
      }
    } catch (IOException e) {
      throw new CompressionException(e);
    }
    String name = fileNamePtr[0];
    path = name;
    return new File(path);
  }

  private void checkInsideExtractDirectory(String path)
  {
    try {
      String base = new File(this.archive.getExtractDirectory()).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // Adding the separator stops a sibling from passing: with base /out, /out2/x fails while
      // /out/x passes.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      if ((!target.equals(base)) && (!target.startsWith(prefix)))
        throw new CompressionException("The entry path is outside the extract directory.");
    } catch (IOException e) {
      throw new CompressionException(e);
    }
  }

  /**
   * Counts numBytes toward processed bytes only while a file is open or in streaming mode, then
   * notifies listeners for selected entries, passing the data only when streaming.
   */
  @Override
  public void writeData(int index, byte[] buffer, int offset, int numBytes)
  {
    if (this.archive == null) {
      return;
    }
    if ((this.currentStream != null) || (this.archive.isStreaming())) {
      ((ExtractionHost)this.archive).setProcessedBytes(
        this.archive.getProcessedBytes() + numBytes);
    }

    if (this.extractionFlags.get(index)) {
      if (!this.archive.isStreaming())
        this.archive.fireData(index, null, 0, 0);
      else
        this.archive.fireData(index, buffer, offset, numBytes);
    }
    this.archive.updateProgress(0);
    if (this.archive.isAborted()) {
      // On abort the partial file is closed and deleted before AbortedException is thrown.
      if (this.currentStream != null)
        try {
          this.currentStream.flush();
          this.currentStream.close();
        } catch (IOException e) {
          throw new CompressionException(e);
        }
      if (this.currentFile != null) {
        this.currentFile.delete();
      }
      throw new AbortedException("User aborted.");
    }
  }

  @Override
  public void closeEntry(int index, int sourceCRC)
  {
    // The stream is closed and cleared first, whatever the CRC check below decides.
    if (this.currentStream != null) {
      try {
        this.currentStream.flush();
        this.currentStream.close();
        this.currentStream = null;
      } catch (IOException e) {
        throw new CompressionException(e);
      }
    }

    IndexedArchiveEntry entry = 
      (IndexedArchiveEntry)this.archive.getEntries().elementAt(index);
    if ((this.currentFile != null) && (!this.archive.isAborted())) {
      int expectedCRC = (int)(entry.getCrc() & 0xFFFFFFFF);
      // An expected CRC of 0 disables the check.
      if ((expectedCRC != 0) && (expectedCRC != sourceCRC)) {
        throw new CompressionException("The CRC check is incorrect.");
      }

      // A time of 0 is left alone; a date that can't be set only raises a warning and extraction
      // goes on.
      if (this.archive.preserveModifiedTime())
        try {
          long time = entry.getModTime();
          if (time != 0L) {
            boolean set = this.currentFile.setLastModified(time);
            if (!set)
              this.archive.fireWarning("Unable to set file date.", 128, index, 
                entry.getFilePath());
          }
        }
        catch (Exception e) {
          this.archive.fireWarning("Unable to set file date.", 128, index, 
            entry.getFilePath());
        }
      try {
        this.archive.applyAttributes(this.currentFile, 
          entry.getAttributes());
      } catch (IOException e) {
        throw new CompressionException(e);
      }
      // Clearing currentFile marks the entry finished, so a later abort in writeData will not
      // delete it.
      this.currentFile = null;
    }
    // Raised for each entry whose close gets this far, extracted or skipped.
    this.archive.fireEndFile(index);
  }

  @Override
  public String getDescription(int index)
  {
    // The index is ignored; every entry gets the archive's description.
    return this.archive.getArchiveDescription();
  }

  @Override
  public void putData(String name, byte[] data)
  {
    this.byteStore.put(name, data);
  }

  @Override
  public byte[] getData(String name)
  {
    return this.byteStore.get(name);
  }
}
