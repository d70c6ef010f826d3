package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Produces a spreadsheet quickly by writing a row to a temporary file,
 * and then assembling the rows into a sheet on finish().  Depends on
 * ExcelWriterSession.
 */

public class ExcelFastWriter
{
    private ExcelWriterSession workbook;
    private WorkbookParser sheet;
    private SheetRels contentTypes;
    private StreamEntryExtractor dataSource;
    private String tempFilePath = null;
    private BufferSlice pending = null;
    private Object lock = new Object();
    private FileOutputStream tempOutput;

    private String sheetName = "";
    private String charset = "utf-8";
    private ParseState parseState = null;
    private Hashtable<Integer,Integer> columnIndexes = new Hashtable<Integer,Integer>();
    private int maxColumn = 0;
    private int minColumn = Integer.MAX_VALUE;
    private int columnOffset = 0;
    private String dimension = null;

    public ExcelFastWriter()
    {
        this.workbook = new ExcelWriterSession(lock);
    }

    public ExcelFastWriter(String workbookRules)
    {
        this.workbook = new ExcelWriterSession(lock);
        this.workbook.open(workbookRules);
    }

    public void prepare(String sheetName, Vector<String> labels, int columnOffset) throws Exception
    {
        if(StringUtil.isEmpty(sheetName))
        {
            throw new ProviderException("ExcelFastWriter", "The sheetName must be specified when using the ExcelFastWriter");
        }
        else
        {
            setSheetName(sheetName);
        }
        
        indexColumns(labels);
        setColumnOffset(columnOffset);
        
        if(this.sheet == null)
        {
            this.sheet = this.workbook.newWorkbookReader();
            sheet.load();
        }
        
        if(this.contentTypes == null)
        {
            this.contentTypes = this.workbook.newWorkbookRelsReader();
            contentTypes.load();
        }
        
        if(dataSource == null)
        {
            this.dataSource = new StreamEntryExtractor(this.workbook.getSession());
        }
    }
    
    public void createTempFile() throws Exception
    {
        File tempFile = File.createTempFile("cdata", ".xml");
        this.tempFilePath = tempFile.getAbsolutePath();
        
        tempOutput = new FileOutputStream(tempFile);
        dataSource.open(toStoredText(sheetName));
        pumpTemp(tempOutput);
    }
    
    public void writeRow(Vector<String> rowData, Vector<String> dataTypes) throws Exception
    {
        writeRowTo(rowData, dataTypes, tempOutput);
    }
    
    public void finish() throws Exception
    {
        writeTail(tempOutput);
        commitToWorkbook();
    }
    
    public void close() throws Exception
    {
        if(this.workbook != null)
            this.workbook.close();
        if(sheet != null)
            sheet.close();
        if(contentTypes != null)
            contentTypes.close();
        if(tempOutput != null)
            tempOutput.close();
        
        if(StringUtil.fileExists(tempFilePath))
        {
            StringUtil.deleteFile(tempFilePath);
        }
    }
    
    public int getRowCount()
    {
        int count = 0;
        
        if(!StringUtil.isEmpty(dimension))
        {
            int coords[] = ExcelUtils.parseRange(dimension);
            count = coords[3];
        }
        
        return count;
    }

    protected void writeRowTo(Vector<String> rowData, Vector<String> dataTypes, OutputStream out) throws Exception
    {
        if(out != null)
        {
            if(getParseState().hasSheetData && getParseState().writable)
            {
                out.write(StringUtil.getBytes("<sheetData>", charset));
                getParseState().writable = false;
            }
            
            out.write(StringUtil.getBytes(buildRowXml(rowData, dataTypes), charset));
        }
    }
    
    protected ParseState scanChunk(byte buf[], int offset, int byteCount, OutputStream out) throws Exception
    {
        int len = byteCount;
        if(!StringUtil.equalsIgnoreCase(charset, "utf-8") && (len & 1) != 0)
        {
            len = byteCount -1;
        }
        
        ParseState ps = parseSheetXml(StringUtil.decode(buf, offset, len, charset).toCharArray(), len);
        out.write(buf, offset, ps.endOffset);

        if(!StringUtil.isEmpty(ps.dimension))
        {
            int dimLen = StringUtil.getBytes(ps.dimension, charset).length;
            this.dimension = ps.dimension;
            int endIndex = ps.endOffset + dimLen;
            String rangeTag = buildRange(ps.dimension, minColumn, maxColumn, columnOffset);
            out.write(StringUtil.getBytes(rangeTag, charset));
            ps = scanChunkAt(buf, ps.endOffset + dimLen, byteCount - ps.endOffset - dimLen, endIndex, out);
        }

        if(ps.done)
        {
            pending = new BufferSlice();
            pending.bytes = buf;
            int offs = 0;
            if(ps.hasSheetData)
                while(buf[ps.endOffset + offs++] != '>'); // <sheetData/> or <sheetData />
            pending.offset = ps.endOffset + offs;
            pending.length = byteCount - ps.endOffset - offs;

            setParseState(ps);
        }
        else
        {
            shiftBuffer(buf, ps.endOffset, byteCount);
        }
        
        return ps;
    }

    private void setSheetName(String sheetName)
    {
        this.sheetName = sheetName;
    }
    
    /**
     * Check the offset with respect to the position of the start of the
     * dimension attribute.
     */
    private ParseState scanChunkAt(byte buf[], int offset, int byteCount, int lastOffset, OutputStream out) throws Exception
    {
        int len = byteCount;
        if(!StringUtil.equalsIgnoreCase(charset, "utf-8") && (len & 1) != 0)
        {
            len = byteCount -1;
        }
        
        ParseState ps = parseSheetXml(StringUtil.decode(buf, offset, len, charset).toCharArray(), len);
        out.write(buf, offset, ps.endOffset);
        ps.endOffset = ps.endOffset + lastOffset;
        
        return ps;
    }
    
    private void writeTail(OutputStream out) throws Exception
    {
        if(getParseState().hasSheetData)
        {
            if(getParseState().writable)
                out.write(StringUtil.getBytes("<sheetData>", charset));
            out.write(StringUtil.getBytes("</sheetData>", charset));
        }
        
        out.write(pending.bytes, pending.offset, pending.length);

        if(this.dataSource != null)
        {
            byte buf[] = new byte[4096];
            int byteCount;
            while((byteCount = dataSource.readInto(buf, 0, buf.length)) > 0)
            {
                out.write(buf, 0, byteCount);
            }
        }
        
        if(out != null)
            out.close();
    }

    private void pumpTemp(OutputStream out) throws Exception
    {
        byte buf[] = new byte[4096];
        int offset = 0;
        int byteCount = 0;
        
        while((byteCount = dataSource.readInto(buf, offset, buf.length-offset)) > 0)
        {
            int buffered = byteCount + offset;
            
            ParseState ps;
            if((ps = scanChunk(buf, 0, buffered, out)).done)
                break;
            offset = buffered - ps.endOffset;
        }
    }

    private void commitToWorkbook()
    {
        String us = toStoredText(this.sheetName);
        dataSource.session.removeEntry(us);
        dataSource.session.addEntry();
        
        int lastIndex = dataSource.session.getEntryCount() -1;
        dataSource.session.setEntryName(lastIndex, us);
        dataSource.session.setEntryPath(lastIndex, tempFilePath);
        dataSource.session.save();
    }

    private String toStoredText(String sheetName)
    {
        String us = "";
        
        if(!StringUtil.isEmpty(sheetName) && contentTypes != null && sheet != null)
        {
            us = contentTypes.resolveTarget(sheet.resolveReference(sheetName, true));
        }
        
        return us;
    }

    /**
     * Shift the contents beginning at offset, to index 0. Zero pads
     * the tail end.
     */
    private byte[] shiftBuffer(byte buf[], int offset, int endAt)
    {
        for(int i = 0; i < buf.length; i++)
        {
            buf[i] = offset < buf.length && offset < endAt ? buf[offset++] : 0;
        }
        
        return buf;
    }

    private ParseState parseSheetXml(char buf[], int byteCount) throws ValidationException
    {
        ParseState ps = new ParseState();
        int matchCount = 0;
        int offset = 0;
        int max = buf.length;
        int foundIndex = 0;
        int state = 0;
        
        while(offset < max && !ps.done && StringUtil.isEmpty(ps.dimension))
        {
            char ch = buf[offset];
            switch(state)
            {
                case 0:
                    if(ch == '<')
                    {
                        state = 1;
                        foundIndex = offset;
                        matchCount++;
                    }
                    offset++;
                    break;
                case 1:
                    if(matchCount == 1 && ch == 's')
                    {
                        state = 2;
                        matchCount++;
                    }
                    else if(matchCount == 1 && ch == 'd')
                    {
                        state = 3;
                        matchCount++;
                    }
                    else if((matchCount == 1 && ch == '/') || (matchCount == 2 && ch == 's') || (matchCount == 3 && ch == 'h') || (matchCount == 4 && ch == 'e') || (matchCount == 5 && ch == 'e') || (matchCount == 6 && ch == 't') || (matchCount == 7 && ch == 'D') || (matchCount == 8 && ch == 'a') || (matchCount == 9 && ch == 't') || (matchCount == 10 && ch == 'a'))
                        matchCount++;
                    else if(matchCount == 11 && ch == '>')
                    {
                        ps.done = true;
                        matchCount = 0;
                    }
                    else if(ch == ' ')
                    {
                        offset++; // a space inside the tag (<sheetData />) is skipped
                        break;
                    }
                    else 
                    {
                        state = 0;
                        matchCount = 0;
                    }
                    offset++;
                    break;
                case 2:
                    if((matchCount == 2 && ch == 'h') || (matchCount == 3 && ch == 'e') || (matchCount == 4 && ch == 'e') || (matchCount == 5 && ch == 't') || (matchCount == 6 && ch == 'D') || (matchCount == 7 && ch == 'a') || (matchCount == 8 && ch == 't') || (matchCount == 9 && ch == 'a') || (matchCount == 10 && ch == '/'))
                        matchCount++;
                    else if(matchCount == 11 && ch == '>')
                    {
                        ps.done = true;
                        ps.hasSheetData = true;
                        matchCount = 0;
                    }
                    else if(ch == ' ')
                    {
                        offset++; // a space inside the tag (<sheetData />) is skipped
                        break;
                    }
                    else 
                    {
                        state = 0;
                        matchCount = 0;
                    }
                    offset++;
                    break;
                case 3:
                    if ((matchCount == 2 && ch == 'i') || (matchCount == 3 && ch == 'm') || (matchCount == 4 && ch == 'e') || (matchCount == 5 && ch == 'n') || (matchCount == 6 && ch == 's') || (matchCount == 7 && ch == 'i') || (matchCount == 8 && ch == 'o') || (matchCount == 9 && ch == 'n') || (matchCount == 10 && ch == ' ') || (matchCount == 11 && ch == 'r') || (matchCount == 12 && ch == 'e') || (matchCount == 13 && ch == 'f') || (matchCount == 14 && ch == '=') || (matchCount == 15 && ch == '"'))
                        matchCount++;
                    else if(matchCount >= 16)
                    {
                        if(ch == '"')
                        {
                            foundIndex = foundIndex + 16;
                            ps.dimension = new String(buf, foundIndex, matchCount-16);
                            matchCount = 0;
                        }
                        else
                            matchCount++;
                    }
                    else 
                    {
                        state = 0;
                        matchCount = 0;
                    }
                    offset++;
                    break;
            }
        }
        
        if(state == 0)
        {
            ps.endOffset = byteCount;
        }
        else
        {
            ps.endOffset = byteCount - byteLength(buf, foundIndex, max, charset);
        }
        
        return ps;
    }

    protected String buildRowXml(Vector<String> rowData, Vector<String> dataTypes) throws ProviderException
    {
        StringBuilder rowBuf = new StringBuilder();
        
        rowBuf.append("<row>");
        for(int i = 0; i <= maxColumn; i++)
        {
            String ct = "inlineStr";
            int dt = -99;
            String value = "";
            
            if(i >= minColumn && columnIndexes.containsKey(i))
            {
                dt = StringUtil.toInt(dataTypes.get(columnIndexes.get(i)), dt);
                ct = toCellType(dt);
                value = StringUtil.escapeXml(rowData.get(columnIndexes.get(i)));
            }
            
            rowBuf.append("<c t = \"").append(ct).append("\">");

            if(StringUtil.equalsIgnoreCase(ct, "inlineStr"))
            {
                if(isBlank(value))
                    rowBuf.append("<is></is></c>");
                else
                    rowBuf.append("<is><t>").append(value).append("</t></is>").append("</c>");
            }
            else
            {
                if(isBlank(value))
                    rowBuf.append("<v></v></c>");
                else
                    rowBuf.append("<v>").append(value).append("</v>").append("</c>");
            }
        }
        
        rowBuf.append("</row>");
        return rowBuf.toString();
    }

    private static String toCellType(int dataType)
    {
        String ct = "inlineStr";
        
        switch(dataType)
        {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case -6:
            case -5:
                ct = "n";
                break;
            case 16:
                ct = "b";
                break;
            case 91:
            case 92:
            case 93:
                ct = "d";
                break;
        }
        
        return ct;
    }

    private static int byteLength(char[] buf, int offset, int max, String charset) throws ValidationException
    {
        String chunk = new String(buf, offset, max-offset);
        return StringUtil.getBytes(chunk, charset).length;
    }

    private static boolean isBlank(String value)
    {
        return (value == null || value.length() == 0 || (value.length() == 1 && value.charAt(0) == '\u0000'));
    }
    
    private void setParseState(ParseState ps)
    {
        this.parseState = ps;
    }
    
    private ParseState getParseState()
    {
        return this.parseState;
    }
    
    protected void indexColumns(Vector<String> labels)
    {
        for(int i = 0; i < labels.size(); i++)
        {
            if(!StringUtil.isEmpty(labels.get(i)))
            {
                int columnIndex = ExcelValues.columnNameToIndex(labels.get(i));
                maxColumn = Math.max(maxColumn, columnIndex);
                minColumn = Math.min(minColumn, columnIndex);
                columnIndexes.put(columnIndex, i);
            }
        }
    }
    
    private String buildRange(String startDimension, int minColumn, int maxColumn, int rowCount)
    {
        int coords[] = ExcelUtils.parseRange(startDimension);
        
        //the parsed columns are shifted down by one before comparing with the indexed columns
        coords[0] = Math.min(coords[0]-1, minColumn);
        coords[1] = Math.max(coords[1]-1, maxColumn);
        coords[3] = coords[3] + rowCount;
        
        return formatRange(coords);
    }

    private String formatRange(int position[])
    {
        StringBuilder buf = new StringBuilder();
        if(position != null && position.length == 4)
        {
            buf.append(ExcelValues.indexToColumnName(position[0])).append(StringUtil.valueOf(position[2])).append(":").append(ExcelValues.indexToColumnName(position[1])).append(StringUtil.valueOf(position[3]));
        }
        return buf.toString();
    }
    
    protected void setColumnOffset(int columnOffset)
    {
        this.columnOffset = columnOffset;
    }
    
    class BufferSlice
    {
        public byte bytes[];
        public int offset;
        public int length;
    }

    class ParseState
    {
        public boolean done = false;
        public boolean hasSheetData = false;
        public boolean writable = true;
        public String dimension = "";
        public int endOffset = 0;
    }
}
