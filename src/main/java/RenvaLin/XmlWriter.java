package RenvaLin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes XML through formatWriter and reads XML through xmlBuilder; this class is also the hook
 * that forwards parser events to an optional listener.
 */
public class XmlWriter extends BaseWriter implements WriterOptions, ProcessorHook
{
    private XmlPushParser xmlBuilder;
    private FormatWriter formatWriter;
	private XmlDeclaration doctype;
	private String rootName;
	private StringBuilder buffer;
	private String inputFile;
	private String outputFile;
	private boolean overwrite;
	/**
	 * True when readXml must close input itself: always for a file it opened, for a caller's
	 * stream only when closeInputOnProcess is set.
	 */
	private boolean readingFile;
	private InputStream input;
	private OutputStream output;
	private boolean closeInputOnProcess;
	private boolean closeOutputOnProcess;
	/**
	 * False until the first write opens output; finish and reset clear it so the next write opens
	 * output again.
	 */
	private boolean outputOpened;
	private boolean includeDeclaration = true;
	private WriterListener listener;
	
    /**
     * listener is kept only if it implements WriterListener; any other object is dropped and
     * events go nowhere.
     */
    public XmlWriter(Object listener, Object key)
	{
        super(key);
        this.doctype = new XmlDeclaration();
        this.rootName = "";
        this.buffer = new StringBuilder();
        this.inputFile = "";
        this.outputFile = "";
        this.readingFile = false;
        this.input = null;
        this.output = null;
        this.closeInputOnProcess = true;
        this.closeOutputOnProcess = true;
        this.outputOpened = false;
        this.listener = null;
        if (listener instanceof WriterListener)
        	this.listener = (WriterListener)listener;
        // Both helpers get this writer, so the fields above are already set when they are created.
        this.xmlBuilder = new XmlPushParser(this, key);
        this.formatWriter = new FormatWriter(this, key);
        // reset calls into xmlBuilder and formatWriter, so it must come after them; its
        // CompressionException is swallowed so construction cannot fail.
        try{this.reset();}catch(CompressionException e){}
    }
    
    /**
     * Passes the escaping setting on to the element writer, the 
     * format writer and the base writer.
     * 
     * @param allow
     * 		The setting to pass on.
     */
    @Override
	public void setEscaping(boolean allow)
    {
    	// Helpers are updated before the base writer.
    	this.xmlBuilder.setEscaping(allow);
    	this.formatWriter.setEscaping(allow);
    	super.setEscaping(allow);
    }

	/**
	 * Sets whether the element stack is flushed automatically.
	 * 
	 * @param flush
	 * 		If true, the element stack will be flushed automatically.
	 */
    public void setAutoFlush(boolean flush)
    {
    	this.xmlBuilder.setAutoFlush(flush);
    }

	/**
	 * Use this method to set the name of the root element.
	 * 
	 * @param rootName
	 * 		The root name to set.
	 */
    public void setRootName(String rootName)
    {
    	this.rootName = rootName;
    }
    
	/**
	 * Use this method to get the buffered representation of 
	 * the document.
	 * 
	 * @return
	 * 		The buffered representation of the document.
	 */
    public String getBufferedXml()
    {
    	// Normalized copy of whatever formatWriter has collected so far.
    	return StringUtil2.normalize(this.formatWriter.getContent());
    }

	/**
	 * This method sets the XML buffer.
	 * 
	 * @param value
	 * 		The value to set as the XML buffer.
	 */
    public void setXmlBuffer(String value)
	{
    	// Replaces the previous content; readXml feeds it only when no input stream or file name
    	// is set.
    	this.buffer = new StringBuilder();
    	this.buffer.append(value);
	}
    
	/**
	 * Use this method to set the name of the file to read 
	 * XML from when readXml is called.
	 * 
	 * @param fileName
	 * 		The name of the file to read XML from.
	 */
    public void setInputFile(String fileName)
    {
    	this.inputFile = fileName;
    }
    
	/**
	 * Use this method to set the name of the file to create.
	 * 
	 * @param fileName
	 * 		The name of the file to write to. 
	 */
    public void setOutputFile(String fileName)
    {
    	this.outputFile = fileName;
    }
    
	/**
	 * Use this method to specify if an existing output file can be 
	 * overwritten.
	 * 
	 * @param overwrite
	 * 		If true, the file given by the output file name is overwritten 
	 * if it exists.
	 */
    public void setOverwrite(boolean overwrite)
    {
    	this.overwrite = overwrite;
    }
    
	/**
	 * Use this method to specify whether the XML content is cached.
	 * 
	 * @param bufferMode
	 * 		If set to true, the XML content is cached.
	 */
    public void setBufferMode(boolean bufferMode)
    {
    	this.xmlBuilder.setBufferMode(bufferMode);
    }
    
	/**
	 * Returns the depth of the element stack.
	 * 
	 * @return The depth of the XML document.
	 */
    public int getDepth()
    {
    	return this.xmlBuilder.getDepth();
    }

	
	/**
	 * Returns a list of the elements in the element stack.
	 * 
	 * @return
	 * 		A list of the elements in the element stack.
	 */
    public Vector getElementStack()
    {
    	return this.xmlBuilder.getElementStack();
    }

	/**
	 * Returns the Document Type Declaration.
	 * 
	 * @return
	 * 		The Document Type Declaration.
	 */
    public String getDocumentType()
	{
    	return this.xmlBuilder.getDocumentType();
	}
    
	/**
	 * Setting a non-empty alias is not implemented.
	 * 
	 * @param alias
	 * 		The alias to set.
	 */
    public void setAlias(String alias)
    {
    	if (!StringUtil2.isEmpty(alias))
           	throw new CompressionException(702, "Not yet implemented.");
    }
    
	/**
	 * Returns the Encoding of the document.
	 * 
	 * @return
	 * 		The value of the property.
	 */
    public String getEncoding()
    {
    	return this.xmlBuilder.getEncoding();
    }

	/**
	 * Returns the character sequence that signals the end of an entity.
	 * 
	 * @return
	 * 		The end sequence delimiter of the entity.
	 */
    public String getEntityEnd()
    {
    	return this.xmlBuilder.getEntityEnd();
    }
    
	/**
	 * Sets the end-of-line terminator.
	 * 
	 * @param endOfLine
	 * 		The end-of-line value to set.
	 */
    public void setEndOfLine(String endOfLine) throws CompressionException
	{
		this.xmlBuilder.setEndOfLine(endOfLine);
	}

	/**
	 * Returns the name of the encoding of the document.
	 * 
	 * @return
	 * 		The value of the property.
	 */
    public String getEncodingName()
    {
    	return this.xmlBuilder.getEncodingName();
    }
    
	/**
	 * Returns the character sequence that indicates the start of an entity.
	 * 
	 * @return
	 * 		The start sequence delimiter.
	 */
    public String getEntityStart()
    {
    	return this.xmlBuilder.getEntityStart();
    }

	/**
	 * Setting a non-empty encoding name is not implemented.
	 * 
	 * @param encodingName
	 * 		The value of the property to set.
	 */
    public void setEncodingName(String encodingName)
    {
    	if (!StringUtil2.isEmpty(encodingName))
           	throw new CompressionException(702, "Not yet implemented.");
    }
    
	/**
	 * Setting a non-empty standalone value is not implemented.
	 * 
	 * @param isStandalone
	 * 		The isStandalone value to set.
	 */
    public void setStandalone(String isStandalone)
    {
    	if (!StringUtil2.isEmpty(isStandalone))
           	throw new CompressionException(702, "Not yet implemented.");
    }

	/**
	 * Setting a non-empty document version is not implemented.
	 * 
	 * @param version
	 * 		The version of the document to set.
	 */
    public void setVersion(String version)
    {
    	if (!StringUtil2.isEmpty(version))
           	throw new CompressionException(702, "Not yet implemented.");
    }

	/**
	 * Returns a list of the namespace identifiers of the current XML document.
	 * 
	 * @return
	 * 		A list of the namespace identifiers used.
	 */
    public Vector getNamespaces()
    {
    	return this.xmlBuilder.getNamespaces();
    }

	/**
	 * This method clears the internal state of the object to 
	 * its default settings.
	 */
    public void reset() throws CompressionException
    {
    	// Input and output streams, both close flags and the listener survive a reset.
    	this.rootName = "";
    	this.buffer = new StringBuilder();
    	this.inputFile = "";
    	this.outputFile = "";
    	this.doctype.clear();
    	this.overwrite = false;
    	this.readingFile = false;
    	this.outputOpened = false;
    	this.includeDeclaration = true;
		this.xmlBuilder.reset();
		this.formatWriter.reset();
    }

	public void readXml() throws CompressionException
    {
    	// A file name wins over an input stream; with neither, the string buffer is fed without
    	// resetting the parser first.
    	if ((this.input == null) && (lengthOf(this.inputFile) <= 0))
    		this.xmlBuilder.feed(this.buffer.toString());
    	else
    	{
            try
            {
            	// The parser starts fresh for stream and file input.
            	this.xmlBuilder.reset();
        		if (lengthOf(this.inputFile) > 0)
        		{
        			this.input = new FileInputStream(this.inputFile);
        			this.readingFile = true;
        		}
        		else
        			this.readingFile = this.closeInputOnProcess;
            	BufferedReader inputStream = SystemUtils.createBufferedReader(this.input, Encodings.defaultEncoding());
            	// Input is fed in chunks of up to 128K chars; the loop ends when read returns -1
            	// at end of input.
            	char[] buffer = new char[128 * 1024];
            	int read;
            	while ((read = inputStream.read(buffer, 0, buffer.length)) > 0)
            	{
            		String str = new String(buffer, 0, read);
            		// lets ignore the Byte Order Mark if it's present
            		if (str.startsWith("\uFEFF"))
            			str = str.substring(1);
            		this.xmlBuilder.feed(str);
            	}
            }
            catch (IOException e)
            {
    			throw new CompressionException(305, "Can't read file \"" +
    					this.inputFile + "\": " + CompressionException.describe(e));
            }
            finally
            {
            	// input is cleared after closing, so a later readXml falls back to the buffer
            	// unless a file name is set.
            	if (this.readingFile && (this.input != null))
            	{
            		try{this.input.close();} catch(IOException ex2) {}
            		this.input = null;
            	}
            }
    	}
    }

	public void finish() throws CompressionException
    {
		// Clearing outputOpened makes the next write reopen output and write the declaration
		// again.
		this.formatWriter.finish();
		this.outputOpened = false;
    }

    /**
     * Use this method to set one of the attributes of the current element.
     * 
     * @param name
     * 		The name of the attribute to set.
     * @param value
     * 		The value of the attribute to set.
     */
    public void writeAttribute(String name, String value) throws CompressionException
    {
		// The first write opens output; later ones reuse it until finish or reset.
		this.initOutput();
		this.formatWriter.writeAttribute(name, value);
    }

	/**
	 * Use this method to close the current element.
	 */
    public void endElement() throws CompressionException
    {
		this.initOutput();
		this.formatWriter.endElement();
    }

	/**
	 * This method opens a new element.
	 * 
	 * @param namespaceId
	 * 		The namespace ID of the element.
	 * @param localName
	 * 		The local name of the element.
	 * @param rawName
	 * 		The raw name of the element.
	 */
	public void startElement(String namespaceId, String localName, String rawName) throws CompressionException
	{
		this.initOutput();
		this.formatWriter.startElement(namespaceId, localName, rawName);
	}
	
	/**
	 * This method determines whether an element corresponding 
	 * to an XPath expression exists.
	 * 
	 * @param xpath
	 * 		The XPath expression to evaluate.
	 * @return 
	 * 		If true, the element was found.
	 */
	public boolean hasXPath(String xpath)
	{
		return this.xmlBuilder.hasXPath(xpath);
	}

	/**
	 * This method determines whether a namespace has been defined.
	 * 
	 * @param namespaceId
	 * 		The namespace ID to find.
	 * @return
	 * 		True if the namespace is found. False otherwise.
	 */
	public boolean hasNamespace(String namespaceId)
	{
		return this.xmlBuilder.hasNamespace(namespaceId);
	}

	/**
	 * This method returns the namespace for the specified prefix.
	 * @param prefix
	 * 		The prefix to find for the namespace.
	 * @return
	 * 		The namespace for the specified prefix.
	 */
	public String lookupNamespace(String prefix)
	{
		return this.xmlBuilder.lookupNamespace(prefix);
	}

	/**
	 * This method sets or gets a processing option for the XmlWriter provider.
	 * 
	 * @param option
	 * 		The option to set/get.
	 * @return
	 * 		The value of the option as a string.
	 */
	@Override
	protected String config(OptionSet option) throws CompressionException
	{
		// These options are handled entirely by the parser's configure, for both query and set.
		if (option.is("HTMLComments") || option.is("ErrorOnEmptyAttr") ||
				option.is("CheckPendingException") || option.is("CurrentElementOffset") ||
				option.is("ValidateLessThanSign") || option.is("AllowReservedCharacters") )
			return this.xmlBuilder.configure(option);
		else if (option.is("IgnoreBadAttributePrefixes"))
		{
			// A query returns the current value as text; a set stores it and returns "" at the
			// end.
			if (option.isQuery())
				return "" + this.xmlBuilder.getIgnoreBadAttributePrefixes();
			else
				this.xmlBuilder.setIgnoreBadAttributePrefixes(option.getBoolean());
		}
		else if (option.is("IgnoreBadElementPrefixes"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getIgnoreBadElementPrefixes();
			else
				this.xmlBuilder.setIgnoreBadElementPrefixes(option.getBoolean());
		}
		else if (option.is("CacheContent"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getCacheContent();
			else
				this.xmlBuilder.setCacheContent(option.getBoolean());
		}
		else if (option.is("ResolveXPathOnSet"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getResolveXPathOnSet();
			else
				this.xmlBuilder.setResolveXPathOnSet(option.getBoolean());
		}
		else if (option.is("CustomNamespace"))
		{
			// Write-only: a query always returns "".
			if (option.isQuery())
				return "";
			else
				this.xmlBuilder.setCustomNamespace(option.getValue());
		}
		else if (option.is("PreserveWhitespace"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getPreserveWhitespace();
			else
				this.xmlBuilder.setPreserveWhitespace(option.getBoolean());
		}
		else if (option.is("HasXPath") && !option.isQuery())
			return "" + this.xmlBuilder.hasXPath(option.getValue());
		else if (option.is("AllowLeadingDigit"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getAllowLeadingDigit();
			else
				this.xmlBuilder.setAllowLeadingDigit(option.getBoolean());
		}
		else if (option.is("FlushOnEOL"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getFlushOnEOL();
			else
				this.xmlBuilder.setFlushOnEOL(option.getBoolean());
		}
		else if (option.is("XContents") && option.isQuery())
			return this.xmlBuilder.getXContents();
		else if (option.is("CloseInputStreamAfterProcess"))
		{
			if (option.isQuery())
				return "" + this.closeInputOnProcess;
			else
				this.closeInputOnProcess = option.getBoolean();
		}
		else if (option.is("CloseStream") || option.is("CloseOutputStreamAfterProcess"))
		{
			// Two option names control the same flag.
			if (option.isQuery())
				return "" + this.closeOutputOnProcess;
			else
				this.closeOutputOnProcess = option.getBoolean();
		}
		else if (option.is("QuoteChar"))
		{
			// Only the first character is used; an empty value throws
			// StringIndexOutOfBoundsException.
			if (option.isQuery())
				return "" + this.formatWriter.getQuoteChar();
			else
				this.formatWriter.setQuoteChar(option.getValue().charAt(0));
		}
		else if (option.is("EOL"))
		{
			if (option.isQuery())
				return "" + this.formatWriter.getEol();
			else
				this.formatWriter.setEol(option.getValue());
		}
		else if (option.is("IncludeXMLDeclaration"))
		{
			// Read only when output is opened, so a change affects the next output cycle.
			if (option.isQuery())
				return "" + this.includeDeclaration;
			else
				this.includeDeclaration = option.getBoolean();
		}
		else if (option.is("Indent"))
		{
			if (option.isQuery())
				return "" + this.formatWriter.getIndent();
			else
				this.formatWriter.setIndent(option.getValue());
		}
		else if (option.is("ExtraSpaceChars"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getExtraSpaceChars();
			else
				this.xmlBuilder.setExtraSpaceChars(option.getValue());
		}
		else if (option.is("ExtraNameChars"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getExtraNameChars();
			else
				this.xmlBuilder.setExtraNameChars(option.getValue());
		}
		else if (option.is("Offset"))
		{
			// Read-only: a set is ignored and returns "".
			if (option.isQuery())
				return "" + this.xmlBuilder.getOffset();
		}
		else if (option.is("IncludeElementPrefix"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getIncludeElementPrefix();
			else
				this.xmlBuilder.setIncludeElementPrefix(option.getBoolean());
		}
		else if (option.is("DisableEvalEntityEvent"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getDisableEvalEntityEvent();
			else
				this.xmlBuilder.setDisableEvalEntityEvent(option.getBoolean());
		}
		else if (option.is("FireAttributeEvent"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getFireAttributeEvent();
			else
				this.xmlBuilder.setFireAttributeEvent(option.getBoolean());
		}
		else if (option.is("StringProcessingOptions"))
		{
			if (option.isQuery())
				return "" + this.xmlBuilder.getStringProcessingOptions();
			else
				this.xmlBuilder.setStringProcessingOptions(option.getInt());
		}
		else if (option.is("RawText") && option.isQuery())
			return this.xmlBuilder.getRawText();
		else
			return super.config(option);
		// Sets fall through to here. HasXPath answers only a set and XContents and RawText only a
		// query; the other mode passes to super.config.
		return "";
	}
	
	/**
	 * This method opens output for writing.
	 */
	private void initOutput()
	{
		// Output setup runs once per cycle; finish and reset clear the flag.
		if (!this.outputOpened)
		{
			if (lengthOf(this.outputFile) > 0)
			{
				File f = new File(this.outputFile);
				// An existing file is refused unless overwrite is set; the check runs at the first
				// write, not when the name is set.
				if (!this.overwrite && f.exists())
				{
					throw new CompressionException(304,
							"OutputFile already exists and Overwrite is False.");
				}
			}
			// Stream, file name and close flag are captured now, so later changes take effect only
			// after finish or reset.
			this.formatWriter.setOutputFile(this.outputFile);
			this.formatWriter.setOutputStream(this.output);
			this.formatWriter.setCloseOutputStream(this.closeOutputOnProcess);
			// The declaration is written only for a non-empty doctype; the encoding argument says
			// only whether an encoding is present.
			if (!this.doctype.isEmpty() && this.includeDeclaration)
				this.formatWriter.writeDeclaration(this.doctype.getVersion(), !StringUtil2.isEmpty(this.doctype.getEncoding()), this.doctype.getStandalone());
			this.outputOpened = true;
		}
	}

	@Override
	public void fireNamespace(String uri)
	{
		// Every fire method does nothing when no listener is set.
		if (this.listener != null)
			this.listener.onNamespace(uri);
	}

	@Override
	public void fireAttribute(String k, String v)
	{
		if (this.listener != null)
			this.listener.onAttribute(k, v);
	}

	@Override
	public void fireValue(String value)
	{
		if (this.listener != null)
			this.listener.onValue(value);
	}

	@Override
	public void fireText(String text)
	{
		if (this.listener != null)
			this.listener.onText(text);
	}

	@Override
	public void fireComment(String comment, String[] s)
	{
		if (this.listener != null)
			this.listener.onComment(comment, s);
	}

	@Override
	public void fireEntityDeclaration(String entity, String type, String notation,
		boolean forParsing)
	{
		if (this.listener != null)
			this.listener.onEntityDeclaration(entity, type, notation, forParsing);
	}

	/**
	 * Forwards an entity event to the listener.
	 * 
	 * @param entity
	 * 		The name of the entity.
	 * @param value
	 * 		The value of the entity.
	 * @param notation
	 * 		The third value of the event.
	 * @param forParsing 
	 * 		The flag of the event.
	 */
	@Override
	public void fireEntity(String entity, String value, String notation, boolean forParsing)
	{
		if (this.listener != null)
			this.listener.onEntity(entity, value, notation, forParsing);
	}

	@Override
	public void fireDoctype(String doctypeInfo)
	{
		if (this.listener != null)
			this.listener.onDoctype(doctypeInfo);
	}

	@Override
	public void fireCharacters(String text)
	{
		if (this.listener != null)
			this.listener.onCharacters(text);
	}

	@Override
	public void fireEntityValue(String entity, String value)
	{
		if (this.listener != null)
			this.listener.onEntityValue(entity, value);
	}

	@Override
	public void fireData(String text)
	{
		if (this.listener != null)
			this.listener.onData(text);
	}

	@Override
	public void fireError(int code, String description)
	{
		if (this.listener != null)
			this.listener.onError(code, description);
	}
}
