/*
 * Copies the task's first input to its first output through a BZip2Writer when compressing or a
 * BZip2Reader when decompressing, in 4096-byte chunks. The direction is fixed in the constructor,
 * and execute turns any IOException from either path into a CompressionException.
 */
package RenvaLin;

import java.io.IOException;

/**
 * A compression task
 *
 *
 */
class CompressionTask extends StreamTask {

    /**
     * Block level handed to BZip2Writer; nothing in this class changes it, so it stays 9.
     */
    private int compressionLevel = 9;
    private boolean compress = true;

    /**
     * <p>Constructor for CompressionTask.</p>
     *
     * @param compress a boolean.
     */
    public CompressionTask(boolean compress) {
        super(0x40202L);
        this.compress = compress;
    }

    /** {@inheritDoc} */
    @Override
    public void execute() throws CompressionException {

        TaskInput input = getInput(0);
        TaskOutput output = getOutput(0);

        try {
           if (compress) {
             compressStream(input, output);
           } else {
             decompressStream(input, output);
           }
        } catch (IOException e) {
          throw new CompressionException(e);
        }
    }

    private void compressStream(TaskInput input, TaskOutput output)
        throws IOException {
        final int BUFSIZE = 4096;
        byte[] buff = new byte[BUFSIZE];

        BZip2Writer bos = new BZip2Writer(output.getOutputStream(),
            compressionLevel, null);

        try {
            int len;
            // A read returning zero or less ends the copy, so only positive counts are written.
            while ( (len = input.read(buff, 0, BUFSIZE)) > 0) {
                bos.write(buff, 0, len);
            }
        } finally {
            // Closing in finally releases the writer even when a read or write throws.
            bos.close();
        }
    }

    private void decompressStream(TaskInput input, TaskOutput output) throws IOException {

        BZip2Reader bis = new BZip2Reader(input.getInputStream());

        try {
            bis.init();

            // read decompressed bytes and write them to the output
            byte[] result = new byte[4096];
            int len;
           while ((len = bis.read(result, 0, result.length)) > 0) {
              output.write(result, 0, len);
           }
        } finally {
            bis.close();
        }
    }

}
