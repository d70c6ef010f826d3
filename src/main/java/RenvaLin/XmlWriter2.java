/*
 * Feeds XML text from a stream, queued file paths, an XmlSettings source or queued strings into
 * the parser inherited from Base, and writes each parse event's raw text back out. processNext
 * picks one source per call, in that order. Input chunks go through writeChars, which drops a
 * leading byte order mark, calls parse and calls finish on a flush. The comment, CDATA, element,
 * text, entity, processing instruction and special handlers send a numeric type and getRawText()
 * through dispatchEvent to writeOutput. writeOutput writes to outputStream when one is set, and
 * otherwise to XmlSettings output, an output file or the outputStrings buffer.
 */
package RenvaLin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/*
 * Writes XML to files, output buffers, and output streams.
 */
class XmlWriter2 extends Base
{
    private BufferList inputFiles = new BufferList(); // name of the input file
    private BufferList fallbackFiles = new BufferList(); // file name used when no input file is set
    private BufferList outputFiles = new BufferList(); // name of the output file
    private BufferList inputStrings = new BufferList(); // input text
    private BufferList outputStrings = new BufferList(); // collected output text
    /**
     * Passed to the listener with each output and on completion; reset sets it to -1.
     */
    private int depth;
    /**
     * Set to true by reset; writeOutput writes only while it is true, but still reports to the
     * listener.
     */
    private boolean outputEnabled;
    /**
     * When true, text written to the output stream or output file is also appended to
     * outputStrings.
     */
    private boolean capturing;
    /**
     * Makes writeString use the fallback file even when no input file is queued.
     */
    private boolean fileMode;
    private boolean overwrite;
    /**
     * Opened by writeString on the input or fallback file and kept open across calls until a
     * serial write or a failure closes it.
     */
    private OutputStream fileStream = null;
    protected InputStream inputStream = null; // source stream to read
    protected OutputStream outputStream = null; // target stream to write to
    /**
     * Opened on first use by writeOutput and closed by closeFileStream.
     */
    private OutputStream outputFileStream = null;
    /**
     * Counts characters, not bytes, passed to parse since the last closeFileStream; zero marks the
     * start of input for BOM stripping.
     */
    private long bytesWritten;

    private XmlWriteListener listener;
    
    public XmlWriter2( Object parseSettings, Object saveSettings )
    {
        super( parseSettings, saveSettings );
        // Any CompressionException from reset is ignored during construction.
        try
        {
            reset();
        }
        catch ( CompressionException e )
        { }
    }
    
    /**
     * Reads the stream in 4096-char chunks using getEncoding(), sending each chunk to writeString
     * and to the parser, then flushes both with empty calls; the flush makes writeChars call
     * finish. An IOException is rethrown as CompressionException 305.
     */
    private void readStream( InputStream stream )
    {
        try
        {
            InputStreamReader reader = new InputStreamReader( stream, getEncoding() );
            char [] chars = new char [4096];
            int read;
            while( ( read = reader.read( chars, 0, chars.length ) ) > 0 )
            {
                writeString( new String( chars, 0, read ), false );
                writeChars( chars, read, false );
            }
            writeString( "", true ); // flush
            // chars still holds the last chunk, but a count of 0 means nothing more is parsed.
            writeChars( chars, 0, true ); // flush
        }
        catch ( IOException e )
        {
            throw new CompressionException( e, 305,
                    CompressionException.describe( e ) );
        }
    }

    public String takeInputString()
    {
        return inputStrings.get();
    }
    
    public boolean isOverwrite()
    {
        return overwrite;
    }
    
    public void addFallbackFile( String path )
    {
        this.fallbackFiles.set( path );
    }
    
    public void addInputString( String s )
    {
        this.inputStrings.set( s );
    }
    
    public void addOutputString( String s )
    {
        this.outputStrings.set( s );
    }
    
    public void setDepth ( int depth )
    {
        this.depth = depth;
    }
    
    public void setCapturing( boolean value )
    {
        this.capturing = value;
    }
    
    public void setFileMode( boolean value )
    {
        this.fileMode = value;
    }
    
    public void setOverwrite( boolean value )
    {
        this.overwrite = value;
    }
    
    public void setListener( XmlWriteListener listener )
    {
        this.listener = listener;
    }
    
    /**
     * Sends s to writeString and to the parser in one call, and flushes both when complete is
     * true.
     */
    public void writeText( String s, boolean complete )
    {
        writeString( s, complete );
        writeChunk( s, lengthOf( s ), complete );
    }
    
    /**
     * Handles one source per call, in priority order: bytes available on inputStream, unfinished
     * XmlSettings input, an input file, a fallback file, then queued strings.
     */
    public void processNext()
    {
        if( inputStream != null ) // stream to process
        {
            // If available() fails, the value stays -1; as with 0, the stream is then skipped and
            // the other sources are tried.
            int available = -1;
            try
            {
                available = inputStream.available();
            }
            catch ( IOException e )
            { }
            if( available > 0 )
            {
                readStream( inputStream );
                return;
            }
        }
            
        XmlSettings xSettings = getXmlSettings();
        if( xSettings != null && xSettings.hasInput() && !xSettings.isInputDone() )
        {
            emitDocument();
            return;
        }
        else if( inputFiles.length() > 0 ) // files to process
        {
            parseFile( inputFiles.get() );
        }
        else if( fallbackFiles.length() > 0 ) // files to process
        {
            parseFile( fallbackFiles.get() );
        }
        else if( inputStrings.length() > 0 ) // strings to process
        {
            writeChunk( inputStrings.get(), inputStrings.length(), true ); // flush
        }
    }
    
    @Override
    public void reset()
    {
        super.reset();
        // Comments, CDATA and whitespace are reported so that these events reach the handlers
        // below and their raw text is written out.
        setReportComments( true );
        setReportCData( true );
        setReportWhitespace( true );
        // The source and output lists, the streams, and the fileMode and overwrite flags are not
        // touched by reset.
        this.depth = -1;
        this.outputEnabled = true;
        this.capturing = false; 
        this.bytesWritten = 0;
        this.listener = null;
        this.current = null;
    }

    private void writeChunk( String s, int count, boolean flush )
    {
        char chars [] = s.toCharArray();
        writeChars( chars, count, flush );
    }

    /**
     * Opens path with SystemUtils.createBufferedReader using getEncoding() and parses it in
     * 10000-char chunks, calling processBuffered after each, then flushes. Unlike readStream, the
     * chunks are not passed to writeString. The reader is closed in finally, and an IOException
     * becomes CompressionException 303.
     */
    private void parseFile( String path ) throws CompressionException
    {
        BufferedReader reader = null;
        try
        {
            reader = SystemUtils.createBufferedReader( new BufferedInputStream( new FileInputStream( path ) ), getEncoding() );
            char [] chars = new char [10000];
            int read;
            while( ( read = reader.read( chars, 0, chars.length ) ) > 0 )
            {
                writeChars( chars, read, false );
                processBuffered();
            }
            writeChars( chars, 0, true ); // flush
        }
        catch( IOException e )
        {
            throw new CompressionException( e, 303, "Could not parse XML file: "
                    + CompressionException.describe( e ) );
        }
        finally
        {
            if( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch ( IOException e )
                { }
            }
        }
    }
    
    /**
     * Loops until XmlSettings.process sets done[0]: each round clears the input data, lets process
     * fill it, and sends the result to writeString and to the parser. The input is then marked
     * done through setInputDone, which processNext checks with isInputDone, and both sinks are
     * flushed.
     */
    private void emitDocument()
    {
        XmlSettings xSettings = getXmlSettings();
        if( xSettings == null )
            return;
        String s;
        boolean done[] = new boolean[2]; // for write complete state
        done[0] = false;
        while( !done[0] ) // write all
        {
            xSettings.setInputData( "" ); // nudge
            xSettings.process( -1, 1, done ); // nudge to complete events
            s = xSettings.getInputData();
            writeString( s, false );
            writeChunk( s, lengthOf( s ), false );
        }
        xSettings.setInputDone( true ); // flush
        writeString( "", true ); // flush
        writeChunk( "", 0, true ); // flush
    }
    
    // writes to the input or fallback file when one is named, else keeps the text in memory
    private void writeString( String data, boolean isSerial )
    {
        // Runs only in file mode or when an input file is queued; otherwise the data is not stored
        // anywhere by this method.
        if( this.fileMode || inputFiles.length() > 0 )
        {
            // A queued input file takes precedence over the fallback file.
            String fileName = ( inputFiles.length() > 0 ? inputFiles.get()
                    : fallbackFiles.get() );
            // When there is no name, the text is appended to inputStrings instead.
            if( lengthOf( fileName ) > 0 )
            {
                try
                {
                    // Opened on first write and reused; FileOutputStream truncates an existing
                    // file when it opens it.
                    if( this.fileStream == null )
                    {
                        this.fileStream = new FileOutputStream( fileName );
                    }
                    this.fileStream.write( StringUtil2.toBytes( data ) );
                    this.fileStream.flush();
                    // A serial write is the final one, so it closes the stream and the next write
                    // starts the file again.
                    if( isSerial && this.fileStream != null )
                    {
                        try
                        {
                            this.fileStream.close();
                        }
                        catch ( Exception e )
                        { }
                        this.fileStream = null;
                    }
                }
                catch( Exception e )
                {
                    // On failure the stream is closed and cleared before the error is rethrown as
                    // code 607, so a later call reopens the file.
                    try
                    {
                        this.fileStream.close();
                    }
                    catch( Exception ioe )
                    { }
                    this.fileStream = null;
                    throw new CompressionException( 607,
                            this.formatMessage( "Failed to write XML to file \"{0}\": {1}.", fileName, CompressionException.describe( e ) ) );
                }
            }
            else
            {
                inputStrings.append( data );
            }
        }
    }
    
    @Override
    public void onComment( String data )
    {
        this.dispatchEvent( 0, getRawText(), data, null, null );
    }
    
    /**
     * XML declaration, doctype, internal subset and message events write nothing.
     */
    @Override
    public void onXmlDeclaration( String data, String version )
    {
        
    }
    
    @Override
    public void onDocumentType( String data )
    {
    }
    
    @Override
    public void onCData( String data )
    {
        this.dispatchEvent( 4, getRawText(), data, null, null );
    }
    
    @Override
    public void onInternalSubset( String target, StringBuffer publicId )
    {
        
    }
    
    @Override
    public void onStartElement( String namespaceURI, String tag, String name, boolean processContentNodes )
    {
        this.dispatchEvent( 1, getRawText(), namespaceURI, tag, name );
    }
    
    @Override
    public void onEndElement( String namespaceURI, String tag, String name, boolean processContentNodes )
    {
        this.dispatchEvent( 2, getRawText(), namespaceURI, tag, name );
    }
    
    @Override
    public void onText( String data )
    {
        this.dispatchEvent( 5, getRawText(), data, null, null );
    }
    
    @Override
    public void onEntity( String data )
    {
        this.dispatchEvent( 3, getRawText(), data, null, null );
    }
    
    @Override
    public void onProcessingInstruction( String target, String data )
    {
        this.dispatchEvent( 6, getRawText(), target, data, null );
    }
    
    @Override
    public void onSpecial( String data )
    {
        this.dispatchEvent( 7, getRawText(), data, null, null );
    }
    
    @Override
    public void onMessage( int type, String data )
    {
        
    }
    
    /**
     * The handlers above use these type codes: 0 comment, 1 start element, 2 end element, 3
     * entity, 4 CDATA, 5 text, 6 processing instruction, 7 special. handleEvent and emitText
     * ignore the type and write data, which is the event's raw source text.
     */
    protected void dispatchEvent( int type, String data, String nameSpace, String tag, String ignorable )
    {
        handleEvent( type, data, nameSpace, tag, ignorable );
    }
    
    protected void handleEvent( int type, String data, String nameSpace, String tag, String ignorable )
    {
        emitText( type, data );
    }
    
    // strip unicode byte order marker from beginning of data
    protected void writeChars( char [] chars, int charsRead, boolean flush )
    {
        int start = 0;
        // A leading U+FEFF is dropped only when no characters have been counted yet; e.g. 10 chars
        // starting with it are parsed from index 1 with a count of 9.
        if( this.bytesWritten == 0 && charsRead > 0 && chars[0] == '\uFEFF' )
        {
            start++;
            charsRead--;
        }
        // Because the count grows with every chunk, a U+FEFF at the start of a later chunk is kept
        // as data.
        this.bytesWritten += charsRead;
        parse( chars, start, charsRead );
        if( flush )
        {
            finish();
        }
    }
    
    protected void emitText( int type, String data )
    {
        writeOutput( data );
    }
    
    /**
     * Ends the parse, closes the output file and resets the BOM counter. It then gives active
     * XmlSettings output one last empty process call with written[0] true and turns it off, and
     * finally reports completion with depth to the listener.
     */
    protected void finish()
    {
        super.endParse();
        closeFileStream();
        XmlSettings xmlSettings = getXmlSettings();
        if( xmlSettings != null && xmlSettings.hasOutput() && xmlSettings.isOutputActive() )
        {
            boolean written[] = new boolean[2];
            written[0] = true;
            xmlSettings.setOutputData( "" );
            xmlSettings.process( -1, 2, written );
            xmlSettings.setOutputActive( false );
        }
        if( this.listener != null )
        {
            this.listener.onComplete( this.depth );
        }
    }
    
    protected void closeFileStream()
    {
        if( this.outputFileStream != null )
        {
            try
            {
                this.outputFileStream.close();
            }
            catch ( Exception e )
            { }
            this.outputFileStream = null;
        }
        this.bytesWritten = 0;
    }
    
    protected void writeOutput( String data )
    {            
        // When output is disabled nothing is written, but the listener at the end still receives
        // the data.
        if( this.outputEnabled )
        {
            // stream
            if( this.outputStream != null )
            {
                try
                {
                    this.outputStream.write( StringUtil2.toBytes( data ) );
                    this.outputStream.flush();
                }
                catch( Exception e )
                {
                    throw new CompressionException( 607,
                            this.formatMessage( "Failed to write XML to output stream \"{0}\".",
                                    CompressionException.describe( e ) ) );
                }
                if( this.capturing )
                {
                    this.outputStrings.append( data );
                }
                // Returning here makes the stream path exclusive: XmlSettings output, the output
                // file and the listener call are all skipped.
                return;
            }
            // file
            XmlSettings xmlSettings = this.getXmlSettings();
            // XmlSettings output and the output file both receive the same data when both are set;
            // written[0] false marks a non-final call, unlike the call in finish.
            if( xmlSettings != null && xmlSettings.hasOutput() && xmlSettings.isOutputActive() )
            {
                boolean written[] = new boolean[2];
                written[0] = false;
                xmlSettings.setOutputData( data );
                xmlSettings.process( -1, 2, written );
            }
            if( this.outputFiles.length() > 0 )
            {
                // The overwrite check runs only when the file is about to be opened, so later
                // chunks are written to the already open stream.
                if( this.outputFileStream == null && !isOverwrite() && new File( outputFiles.get() ).exists() )
                {
                    throw new CompressionException( 111,
                            "OutputFile already exists and Overwrite is False." );
                }
                try
                {
                    if( this.outputFileStream == null )
                    {
                        this.outputFileStream = new FileOutputStream( outputFiles.get() );
                    }
                    this.outputFileStream.write( StringUtil2.toBytes( data ) );
                    this.outputFileStream.flush();
                }
                catch( Exception e )
                {
                    // closeFileStream also resets bytesWritten, so the first char of the next
                    // input is checked for a BOM again.
                    this.closeFileStream();
                    throw new CompressionException( 607,
                            this.formatMessage( "Failed to write XML to file \"{0}\": {1}.", this.outputFiles.get(),
                                    CompressionException.describe( e ) ) );
                }
                if( this.capturing )
                {
                    this.outputStrings.append( data );
                }
            }
            else
            {
                // With no output file, the data is kept in outputStrings whether or not capturing
                // is set.
                this.outputStrings.append( data );
            }
        }
        if( this.listener != null )
        {
            this.listener.onOutput( this.depth, data );
        }
    }    
}
