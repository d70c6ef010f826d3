/*
 * Collects written bytes in a BufferList and passes them to a BufferSink in batches, flushing
 * whenever 131072 bytes have gathered. close flushes what remains, then writes one empty buffer to
 * the sink.
 */
package RenvaLin;

import java.io.IOException;
import java.io.OutputStream;

class BufferedOutputWriter extends OutputStream {
    private BufferList buffer = new BufferList();
    private BufferSink sink;
    
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public void write(int b) throws IOException {
        buffer.append((byte)b);
        
        // The threshold is checked after each append, so one large write can push a batch past
        // 131072 before it is flushed.
        if (buffer.length() >= 131072)
            flush();
    }

    @Override
    public void write(byte buf[], int offset, int len) throws IOException {
        buffer.append(StringUtil2.subArray(buf, offset, len), len);
        
        if (buffer.length() >= 131072)
            flush();
    }
    
    @Override
    public void flush() throws IOException {
        // Empty flushes never reach the sink, so the sink sees an empty buffer only from close.
        if (buffer.length() > 0) {
            sink.write(buffer);
            
            buffer.clear();
        }
    }
    
    @Override
    public void close() throws IOException {
        flush();
        
        buffer.clear();
        // The buffer sent here is always empty, which makes it the last write the sink receives.
        sink.write(buffer);
    }
    
    //***************************************************************
    // Init
    //***************************************************************

    BufferedOutputWriter(BufferSink sink) {
        this.sink = sink;
    }
}
