/*
 * Envelope dialect for interchanges framed by a DXS header and a DXE trailer. The constructor
 * builds the two segment tables and the segment name list. parseHeader reads the raw DXS text,
 * derives the delimiters and version from it and installs them; the getters then pull the sender,
 * functional id and control number from fixed element positions. validateHeader and
 * checkControlNumber enforce the header's required elements, and resetState clears the escape
 * parser along with the base state.
 */
package RenvaLin;

class DexEnvelopeDialect extends EnvelopeDialect
{

    /**
     * One parser is reused for every header; parseHeader restarts it each time, and resetState
     * resets it.
     */
    private SegmentParser escapes;
    private SegmentTable dxsSegment;
    private SegmentTable dxeSegment;

    public DexEnvelopeDialect()
    {
        escapes = new SegmentParser();
        dxsSegment = new SegmentTable();
        dxeSegment = new SegmentTable();
        // The tables must exist before initTables clears and fills them, so these calls follow the
        // field creation.
        initSegmentNames();
        initTables();
    }

    @Override
    public int getDialectId()
    {
        // Fixed identifier of this dialect for the base class.
        return 7;
    }

    @Override
    public void initDelimiters(Delimiters out)
    {
        // Default delimiters; parseHeader installs a new set taken from the actual header.
        out.setElementSeparator('*');
        out.setSegmentTerminator('~');
        out.setComponentSeparator('>');
        out.setRepetitionSeparator('^');
        // A zero escape character here, whereas parseHeader takes its escape character from
        // getEscapeCharacter.
        out.setEscapeCharacter('\0');
    }

    @Override
    public void resetState()
    {
        super.resetState();
        escapes.reset();
    }

    @Override
    public String getControlNumber(Segment segment)
    {
        // Element index 3 is DXS04, the transmission control number in the table built below.
        return segment.getValue(3);
    }

    @Override
    public String getReceiverId(Segment segment)
    {
        // The header defines no receiver field, so the receiver is always empty.
        return "";
    }

    @Override
    public String getFunctionalId(Segment segment)
    {
        // Index 1 is DXS02, the functional identifier code.
        return segment.getValue(1);
    }

    @Override
    public String getSenderId(Segment segment)
    {
        // Index 0 is DXS01, the first Communications ID.
        return segment.getValue(0);
    }

    @Override
    public void validateHeader(Segment segment)
    {
        if("DXS".equals(segment.getName()))
        {
            // Six elements match the six DXS fields defined in setupSegmentTable.
            if(segment.getElementCount() < 6)
                throw new CompressionException(1102, "Invalid segment: Missing elements in DXS or DXS too short.");
            for(int i = 0; i < segment.getElementCount(); i++)
            {
                Element element = segment.getElement(i);
                ElementDef meta = (ElementDef)element.getDefinition();
                // Elements without a definition skip the check, and only the maximum length is
                // compared.
                if(meta != null)
                {
                    String value = element.getValue();
                    if(value.length() > meta.getMaxLength())
                        throw new CompressionException(1099, "Value for field " + meta.getName() + " has length (" + value.length() + ") outside of range [" + meta.getMinLength() + "," + meta.getMaxLength() + "].");
                }
            }

            // Index 1 is DXS02, and index 5 below is the test indicator DXS06.
            if(!segment.getElement(1).getValue().equals("DX"))
                throw new CompressionException(1106, "DXS02 should be 'DX'.");
            String senderQualifier = segment.getElement(5).getValue();
            if(!senderQualifier.equals("P") && !senderQualifier.equals("T"))
                throw new CompressionException(1107, "DXS06 should be 'P' or 'T'.");
        }
    }

    @Override
    public boolean isNewVersion()
    {
        // An empty version counts as old; otherwise the numeric version is compared with 402.
        String transType = getVersion();
        if(EdiUtil.isEmpty(transType))
            return false;
        else
            return EdiUtil.parseInt(transType) >= 402;
    }

    // Takes the element separator from the character after "DXS" and the terminator from the last character.
    @Override
    public Segment parseHeader(SegmentInput input, String segmentName)
        throws CompressionException
    {
        if(!segmentName.startsWith("DXS"))
            throw new CompressionException(1003, "Did not find DXS segment");
        char fld = segmentName.charAt(3);
        Delimiters delimiters = new Delimiters();
        char subelement = segmentName.charAt(segmentName.length() - 1);
        delimiters.setEscapeCharacter(getEscapeCharacter());
        delimiters.setElementSeparator(fld);
        delimiters.setSegmentTerminator(subelement);
        // The header is parsed with no component or repetition separator, so both are zero.
        delimiters.setComponentSeparator('\0');
        delimiters.setRepetitionSeparator('\0');
        SegmentTable spec = getSegmentTable("DXS");
        // start, setDelimiters, setTable, parse and finish run in this order before getSegment
        // returns the header.
        escapes.start();
        escapes.setDelimiters(delimiters);
        escapes.setTable(spec);
        escapes.parse(input, segmentName);
        escapes.finish();
        Segment result = escapes.getSegment();
        if(result.getElementCount() >= 3)
        {
            String s = result.getElement(2).getValue();
            // Element 2 is DXS03. A value such as "004020UCS" loses "UCS" and then one trailing
            // "0", which stores "00402" as the version that isNewVersion reads.
            if(s.endsWith("UCS"))
            {
                String chars = s.substring(0, s.length() - 3);
                if(chars.endsWith("0"))
                    chars = chars.substring(0, chars.length() - 1);
                setVersion(chars);
            }
        }
        // The header's delimiters are installed only after parsing completes, so a parse that
        // throws leaves the previous ones in place.
        setDelimiters(delimiters);
        return result;
    }

    @Override
    public SegmentTable getSegmentTable(String name)
    {
        // Only DXS and DXE have tables; any other name returns null.
        if("DXS".equals(name))
            return dxsSegment;
        if("DXE".equals(name))
            return dxeSegment;
        else
            return null;
    }

    @Override
    public String getDefaultVersion()
    {
        // No default version; parseHeader sets the version from DXS03.
        return "";
    }

    @Override
    public void prepareHeader(Segment segment)
    {
        // Gives the header segment the DXS element table, while prepareTrailer sets nothing on the
        // trailer.
        segment.setTable(getSegmentTable("DXS"));
    }

    @Override
    public void prepareTrailer(Segment segment)
    {
    }

    @Override
    public void linkSegments(Segment segment, Segment dependent, int index)
    {
        // After the base linking, the dependent's first two values are swapped, so ("A", "B")
        // becomes ("B", "A").
        super.linkSegments(segment, dependent, index);
        String temp = dependent.getValue(0);
        dependent.setValue(0, dependent.getValue(1));
        dependent.setValue(1, temp);
    }

    @Override
    public void prepareTransactionHeader(Group group, String control, Segment segment)
    {
        // Transaction headers take their name from the group's first value, or "ST" when there is
        // no group, and store the control number at index 0.
        if(group != null)
            segment.setName(group.getValue(0));
        else
            segment.setName("ST");
        segment.setValue(0, control);
    }

    @Override
    public void checkControlNumber(Segment segment)
    {
        if(isInterchangeHeader(segment.getName()))
        {
            // Interchange headers need DXS04 at index 3 and group headers need a value at index 1;
            // other segments are not checked.
            if(!segment.hasValue(3))
                throw EdiUtil.missingElement(segment.getPosition(), "Control Number");
        } else
        if(isGroupHeader(segment.getName()) && !segment.hasValue(1))
            throw EdiUtil.missingElement(segment.getPosition(), "Control Number");
    }

    private void setupSegmentTable(String segmentName, SegmentTable tn)
    {
        tn.setName(segmentName);
        tn.setId(segmentName);
        // Each element gets a type code, a minimum and maximum length, an optional flag and a
        // short name; only DXS05 and DXS06 are optional.
        if(EdiUtil.sameName(segmentName, "DXS"))
        {
            addElement(tn, "DXS01", 3, 1, 10, false, "Communications ID");
            addElement(tn, "DXS02", 1, 2, 2, false, "Functional Identifier Code");
            addElement(tn, "DXS03", 3, 1, 12, false, "Version/Release/Industry Identifier Code");
            addElement(tn, "DXS04", 0, 1, 5, false, "Transmission Control Number");
            addElement(tn, "DXS05", 3, 1, 10, true, "Communications ID");
            addElement(tn, "DXS06", 1, 1, 1, true, "Test Indicator");
        } else
        if(EdiUtil.sameName(segmentName, "DXE"))
        {
            // DXE01 allows 1 to 5 characters, like DXS04, and DXE02 allows up to 6.
            addElement(tn, "DXE01", 4, 1, 5, false, "Transmission Control Number");
            addElement(tn, "DXE02", 4, 1, 6, false, "Number of Transaction Sets Included");
        }
    }

    private void addElement(SegmentTable tn, String name, int elementType, int minLen, int maxLen, boolean optional, String shortName)
    {
        tn.defineElement(name, elementType, minLen, maxLen, optional, shortName);
    }

    private void initSegmentNames()
    {
        // Six slots with two left empty; the base class reads them through segmentNames.
        String tmp[] = {
            "DXS", "", "ST", "SE", "", "DXE"
        };
        segmentNames = tmp;
    }

    private void initTables()
    {
        // Clearing first lets the tables be rebuilt without duplicate element definitions.
        dxsSegment.clear();
        dxeSegment.clear();
        setupSegmentTable("DXS", dxsSegment);
        setupSegmentTable("DXE", dxeSegment);
    }
}
