/*
 * Parses VML drawing XML event by event. It keeps the shapelayout and shapetype fragments as raw
 * XML and builds one VmlShape per shape element. The state field tracks nesting: 1 in shapelayout,
 * 2 in shapetype, 3 in a shape and 4 in that shape's ClientData, and most end handlers act only in
 * the matching state. A closed shape whose object type is Note is handed to the Worksheet at its
 * row and column. toXml then rebuilds a document from the stored fragments and the worksheet's
 * notes XML.
 */
package RenvaLin;

public class VmlNoteHandler extends XmlHandler
{
    private String shapeLayout;
    private String shapeType;
    private VmlShape shape;
    private Worksheet noteSink;
    private int state = 0;
    
    /**
     * @param noteSink the Worksheet where notes will be added.
     */
    public VmlNoteHandler(Worksheet noteSink)
    {
        this.noteSink = noteSink;
    }
    
    /**
     * Only the state goes back to 0; the captured layout, the shape type and the current shape are
     * kept.
     */
    public void reset()
    {
        state = 0;
    }
    
    @Override
    protected void startElement(String uri, String localName, String name, boolean isEmpty)
    {
        if(localName.equals("shapelayout"))
        {
            state = 1;
            // Capture starts at the start tag so that the matching end handler can take the
            // element's XML through getCapturedXml.
            startCapture();
        }
        else if(localName.equals("shapetype"))
        {
            state = 2;
            startCapture();
        }
        else if(localName.equals("shape"))
        {
            state = 3;
            // Each shape element gets a new VmlShape that replaces the previous one, and its
            // attributes are copied while its start tag is current.
            this.shape = new VmlShape();
            shape.setShapeId(getAttribute("id"));
            shape.setFillColor(getAttribute("fillcolor"));
            shape.setType(getAttribute("type"));
            shape.setStyle(getAttribute("style"));
            shape.setInsetMode(getAttribute("insetmode"));
        }
        else if(localName.equals("ClientData") && state == 3)
        {
            // ClientData counts only directly inside a shape (state 3); anywhere else the state is
            // left as it is.
            state = 4;
        }
        else if(localName.equals("textbox") || localName.equals("fill") || localName.equals("shadow") 
            || localName.equals("path") || localName.equals("AutoFill"))
        {
            // These children are captured in any state; the end handlers decide from the state
            // whether to keep them.
            startCapture();
        }
    }
    
    @Override
    protected void endElement(String uri, String localName, String name, boolean hasContent)
    {
        try
        {
            if(localName.equals("shapelayout"))
            {
                state = 0;
                shapeLayout = getCapturedXml();
            }
            else if(localName.equals("shapetype"))
            {
                state = 0;
                shapeType = getCapturedXml();
            }
            else if(localName.equals("shape"))
            {
                state = 0;
                // Only a shape whose ClientData set ObjectType to Note reaches the worksheet, and
                // its row and column stay -1 if no Row or Column element was seen.
                if("Note".equals(shape.getObjectType()))
                {
                    noteSink.setComment(shape.getRow(), shape.getColumn(), shape);
                }
            }
            else if(localName.equals("ClientData") && state == 4)
            {
                shape.setObjectType(getAttribute("ObjectType"));
                // Going back to state 3 lets the later textbox, fill, shadow and path handlers
                // match again.
                state = 3;
            }
            else if(localName.equals("Anchor") && state == 4)
            {
                // the comma-separated anchor values are regrouped into two cell ranges
                String toks[] = getText().split(",");
                try
                {
                    // With tokens t0 to t7, the from range is built from t2, t0, t6 and t4, and
                    // the to range from t3, t1, t7 and t5. Fewer than eight tokens throw here, the
                    // empty catch absorbs it, and both anchors stay as they were.
                    CellRange from = new CellRange(StringUtil.toInt(toks[2], 0), StringUtil.toInt(toks[0], 0), StringUtil.toInt(toks[6], 0), StringUtil.toInt(toks[4], 0));
                    CellRange to = new CellRange(StringUtil.toInt(toks[3], 0), StringUtil.toInt(toks[1], 0), StringUtil.toInt(toks[7], 0), StringUtil.toInt(toks[5], 0));

                    shape.setAnchorFrom(from);
                    shape.setAnchorTo(to);

                }
                catch (Exception ex)
                {
                }
            }
            else if(localName.equals("Row") && state == 4)
            {
                // Row and Column text is read as an int with 0 as the fallback.
                shape.setRow(StringUtil.toInt(getText(), 0));
            }
            else if(localName.equals("Column") && state == 4)
            {
                shape.setColumn(StringUtil.toInt(getText(), 0));
            }
            else if(localName.equals("textbox") && state == 3)
            {
                // Child fragments are stored only in state 3, that is directly inside a shape and
                // outside ClientData.
                shape.setPath(getCapturedXml());
            }
            else if(localName.equals("fill") && state == 3)
            {
                shape.setTextbox(getCapturedXml());
            }
            else if(localName.equals("shadow") && state == 3)
            {
                shape.setFill(getCapturedXml());
            }
            else if(localName.equals("path") && state == 3)
            {
                shape.setShadow(getCapturedXml());
            }
            else if(localName.equals("AutoFill") && state == 4)
            {
                // AutoFill sits inside ClientData, so it is kept only in state 4.
                shape.setAutoFill(getCapturedXml());
            }
        }
        catch (Exception ex)
        {
            // Any failure in an end handler, a null shape included, is rethrown wrapped in
            // ExcelException; only the anchor parsing swallows its own errors.
            throw new ExcelException(ex);
        }
    }
    
    public String toXml()
    {
        // The root element declares the o, v and x prefixes that the shape markup uses. The stored
        // layout and type fragments follow, each only if it was captured.
        StringBuffer buf = new StringBuffer();
        buf.append("<xml");
        buf.append(" xmlns:o=\"urn:schemas-microsoft-com:office:office\"");
        buf.append(" xmlns:v=\"urn:schemas-microsoft-com:vml\"");
        buf.append(" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
        
        if(!StringUtil.isEmpty(shapeLayout))
            buf.append(shapeLayout);
        if(!StringUtil.isEmpty(shapeType))
            buf.append(shapeType);
       
        // noteSink supplies the markup for its notes; this handler's shape field is not written
        // here.
        buf.append(noteSink.getNotesXml());
        
        buf.append("</xml>");
        return buf.toString();
    }
    
    /**
     * Holds one shape's attributes, its captured child fragments, its anchor ranges and the row
     * and column it is filed under, which stay -1 until set.
     */
    public class VmlShape
    {
        private String objectType;
        private int row = -1;
        private int column = -1;
        private CellRange anchorFrom = CellRange.EMPTY;
        private CellRange anchorTo = CellRange.EMPTY;
        
        private String shapeId;
        private String type;
        private String style;
        private String fillColor;
        private String insetMode;
        private String textboxXml;
        private String fillXml;
        private String shadowXml;
        private String pathXml;
        private String autoFillXml;
        
        public String getObjectType()
        {
            return objectType;
        }
        
        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }
        
        public void setObjectType(String objectType)
        {
            this.objectType = objectType;
        }
        
        public void setRow(int row)
        {
            this.row = row;
        }

        public void setColumn(int column)
        {
            this.column = column;
        }

        public void setAnchorFrom(CellRange anchorFrom)
        {
            this.anchorFrom = anchorFrom;
        }

        public void setAnchorTo(CellRange anchorTo)
        {
            this.anchorTo = anchorTo;
        }

        public void setShapeId(String shapeId)
        {
            this.shapeId = shapeId;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public void setFillColor(String fillColor)
        {
            this.fillColor = fillColor;
        }

        public void setInsetMode(String insetMode)
        {
            this.insetMode = insetMode;
        }

        public void setTextbox(String textboxXml)
        {
            this.textboxXml = textboxXml;
        }

        public void setFill(String fillXml)
        {
            this.fillXml = fillXml;
        }

        public void setShadow(String shadowXml)
        {
            this.shadowXml = shadowXml;
        }

        public void setPath(String pathXml)
        {
            this.pathXml = pathXml;
        }

        public void setAutoFill(String autoFillXml)
        {
            this.autoFillXml = autoFillXml;
        }

        public void setStyle(String style)
        {
            this.style = style;
        }
        
        public void shiftColumn(int rowIndex, int rowOffset)
        {
            // The column moves only when it is at or past rowIndex: column 5, rowIndex 3 and
            // rowOffset -2 give 3. Only anchorFrom is shifted the same way, and it is reset to
            // EMPTY if its first column drops below zero.
            if(column >= rowIndex)
                column += rowOffset;
            
            if(!anchorFrom.isEmpty() && anchorFrom.firstColumn >= rowIndex)
            {
                anchorFrom.firstColumn+=rowOffset;
                anchorFrom.lastColumn+=rowOffset;
                
                if(anchorFrom.firstColumn < 0)
                    anchorFrom = CellRange.EMPTY;
            }
        }
        
        public void shiftRow(int colIndex, int colOffset)
        {
            // Rows follow the same rule: row 6 with colIndex 4 and colOffset 3 becomes 9, while
            // row 2 is left alone.
            if(row >= colIndex)
                row += colOffset;
            
            if(!anchorFrom.isEmpty() && anchorFrom.firstRow >= colIndex)
            {
                anchorFrom.firstRow+=colOffset;
                anchorFrom.lastRow+=colOffset;
                
                if(anchorFrom.firstRow < 0)
                    anchorFrom = CellRange.EMPTY;
            }
        }
        
        public String toXml()
        {
            StringBuffer buf = new StringBuffer();
            buf.append("<v:shape");
            // Each attribute is written only when non-empty, filled in through the {0} placeholder
            // of formatMessage.
            if(!StringUtil.isEmpty(fillColor))
                buf.append(ExcelUtils.formatMessage(" fillcolor=\"{0}\"", new String[]{fillColor}));
            if(!StringUtil.isEmpty(shapeId))
                buf.append(ExcelUtils.formatMessage(" id=\"{0}\"", new String[]{shapeId}));
            if(!StringUtil.isEmpty(insetMode))
                buf.append(ExcelUtils.formatMessage(" o:insetmode=\"{0}\"", new String[]{insetMode}));
            if(!StringUtil.isEmpty(style))
                buf.append(ExcelUtils.formatMessage(" style=\"{0}\"", new String[]{style}));
            if(!StringUtil.isEmpty(type))
                buf.append(ExcelUtils.formatMessage(" type=\"{0}\"", new String[]{type}));
            buf.append(">");
            
            if(!StringUtil.isEmpty(textboxXml))
                buf.append(textboxXml);
            if(!StringUtil.isEmpty(fillXml))
                buf.append(fillXml);
            if(!StringUtil.isEmpty(shadowXml))
                buf.append(shadowXml);
            if(!StringUtil.isEmpty(pathXml))
                buf.append(pathXml);
           
            // ObjectType is always written as Note, whatever objectType was parsed.
            buf.append("<x:ClientData ObjectType=\"Note\">");
            // Anchor appears only when both ranges are non-empty, so a shape whose from anchor was
            // reset to EMPTY is written without one.
            if(!anchorFrom.isEmpty() && !anchorTo.isEmpty())
            {
                buf.append("<x:Anchor>");
                // The values come out interleaved, from then to, in the same token order that
                // endElement reads them back in.
                buf.append(anchorFrom.firstColumn).append(", ").append(anchorTo.firstColumn).append(", ");
                buf.append(anchorFrom.firstRow).append(", ").append(anchorTo.firstRow).append(", ");
                buf.append(anchorFrom.lastColumn).append(", ").append(anchorTo.lastColumn).append(", ");
                buf.append(anchorFrom.lastRow).append(", ").append(anchorTo.lastRow);
                buf.append("</x:Anchor>");
            }
            if(!StringUtil.isEmpty(autoFillXml))
                buf.append(autoFillXml);
            // Row and Column are always written, as -1 when they were never set.
            buf.append("<x:Row>").append(row).append("</x:Row>");
            buf.append("<x:Column>").append(column).append("</x:Column>");
            buf.append("</x:ClientData>");
            buf.append("</v:shape>");
            return buf.toString();
        }
    }
}
