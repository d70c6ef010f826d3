/*
 * Tokenizes markup that arrives in chunks. Each feed appends the chunk to one growing buffer, and
 * a character-level state machine walks forward from the saved position. It reports start and end
 * tags, attribute names, text, whitespace, entity references, comments, processing instructions,
 * declarations and CDATA sections to a TokenHandler. The state number and every position field
 * survive between calls, so a token split across two chunks resumes where it stopped. Before each
 * append, compact drops the prefix that is already reported and shifts every position back.
 * Decoding of '&' references and '_' escapes is governed by entityFlags, noEntities and
 * rawEntities, and the handler may rewrite each decoded reference.
 */
package RenvaLin;

import java.util.Stack;
import java.util.Vector;

public class MarkupTokenizer {

    // Matches name=value pairs inside a processing instruction.
    private static RegexPattern ATTR_PATTERN = new RegexPattern("(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
    /**
     * One byte of CF_* bits per UTF-16 code unit, indexed directly by a char value, so any char is
     * in range. Every instance reads this table through its charFlags field.
     */
    public static final byte[] CHAR_FLAGS = new byte[0x10000];
    /**
     * The bits combine, so a single lookup such as charFlags[ch] & CF_NAME_CHAR classifies a
     * character. A char with no bits set is neither whitespace nor part of a name.
     */
    private static final byte CF_WHITESPACE    = 0x1;
    private static final byte CF_NAME_START    = 0x2;
    private static final byte CF_NAME_CHAR     = 0x4;

    /**
     * Alias of CHAR_FLAGS set in the constructor; every classification in scanUntil and
     * emitPending goes through it.
     */
    private byte[] charFlags;
    /**
     * Scanner state number (0 = text, 1 = tag name, 3..7 = attributes, 11/12 = quoted values,
     * 14..17 and 32 = references, 19..31 = comments, declarations, PIs and CDATA). It is kept
     * between feeds so scanning resumes mid-token.
     */
    private int state;
    /**
     * Pool through which tag and attribute names are interned; resetState replaces it with a fresh
     * pool.
     */
    private StringPool textBuffer;
    private String tagName;
    private String attrValue;
    /**
     * Holds the input not yet discarded by compact. Every position field below is an index into
     * it, and between feeds pos equals its length.
     */
    protected StringBuffer buffer;
    /**
     * Names of open elements, pushed by pushElement and popped by popElement.
     */
    protected Stack<String> tagStack;
    private ElementStack elementStack;
    protected Vector attributes;
    private boolean normalizeText;
    protected ParseContext context;
    private int depthLimit;
    private boolean preserveSpace;
    private boolean strictMode;
    private int pos;
    /**
     * Start of the data the scanner still needs; compact deletes everything before it and shifts
     * all positions back by it.
     */
    private int mark;
    /**
     * End of the most recent complete token; firing a token copies it into mark so that token's
     * characters can be compacted away.
     */
    private int tokenPos;
    /**
     * Pending text range [textStart, textEnd) that has not been reported yet; emitPending and
     * flushText advance textStart once it is fired.
     */
    private int textStart;
    private int textEnd;
    /**
     * Range of the current name, value or markup body; the segment getters and the emit* methods
     * read it.
     */
    private int segStart;
    private int segEnd;
    /**
     * Name of the current reference, excluding the leading '&' or '_' and the terminating
     * character.
     */
    private int refStart;
    private int refEnd;
    /**
     * Decoded prefix of the current attribute value, filled when a reference is met inside the
     * value; hasDecoded says whether it is in use.
     */
    private StringBuffer decoded;
    private boolean hasDecoded;
    private int tagStartPos;
    private TokenHandler handler;
    private boolean acceptText;
    private boolean stripComments;
    /**
     * When true, '&' and '_' in text and '&' in quoted attribute values are treated as plain
     * characters. '&' in an unquoted value is still decoded.
     */
    private boolean noEntities;
    /**
     * When true, decoded references are returned without offering them to the handler's onEntity.
     */
    private boolean rawEntities;
    /**
     * Bit 1 enables built-in and numeric '&' references; bit 2 enables _xHHHH_ escapes. The flags
     * are read at decode time, so changes take effect for the next reference.
     */
    private int entityFlags;
    private boolean normalizeNewlines;
    /**
     * Last value of an 'encoding' attribute seen in a processing instruction.
     */
    private String encoding;
    private Stack<Object> objectStack;

    static {
        // Whitespace.
        CHAR_FLAGS[' '] |= CF_WHITESPACE;
        CHAR_FLAGS['\t'] |= CF_WHITESPACE;
        CHAR_FLAGS['\n'] |= CF_WHITESPACE;
        CHAR_FLAGS['\r'] |= CF_WHITESPACE;
        CHAR_FLAGS['\f'] |= CF_WHITESPACE;
        // Name-start (also name-char): ':', '_', A-Za-z and the Unicode name-start ranges.
        CHAR_FLAGS[':'] |= CF_NAME_START | CF_NAME_CHAR;
        CHAR_FLAGS['_'] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 'A'; i <= 'Z'; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 'a'; i <= 'z'; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0xC0; i <= 0xD6; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0xD8; i <= 0xF6; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0xF8; i <= 0x2FF; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0x370; i <= 0x37D; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0x37F; i <= 0x1FFF; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0x200C; i <= 0x200D; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0x2070; i <= 0x218F; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0x2C00; i <= 0x2FEF; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        // The range stops at 0xD7FF and resumes at 0xF900, so surrogate code units get no flags. A
        // supplementary character therefore ends a name rather than being part of it.
        for (int i = 0x3001; i <= 0xD7FF; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0xF900; i <= 0xFDCF; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        for (int i = 0xFDF0; i <= 0xFFFD; i++) CHAR_FLAGS[i] |= CF_NAME_START | CF_NAME_CHAR;
        // Name-char only: '-', '.', 0-9, U+00B7 and the combining ranges.
        CHAR_FLAGS['-'] |= CF_NAME_CHAR;
        CHAR_FLAGS['.'] |= CF_NAME_CHAR;
        CHAR_FLAGS[0xB7] |= CF_NAME_CHAR;
        for (int i = '0'; i <= '9'; i++) CHAR_FLAGS[i] |= CF_NAME_CHAR;
        for (int i = 0x300; i <= 0x36F; i++) CHAR_FLAGS[i] |= CF_NAME_CHAR;
        for (int i = 0x203F; i <= 0x2040; i++) CHAR_FLAGS[i] |= CF_NAME_CHAR;
    }

    /**
     * The listener is kept only if it implements TokenHandler; otherwise handler stays null and
     * every fire* method drops its event. decoded and objectStack are created only here, so reset
     * does not replace them.
     */
    public MarkupTokenizer(Object listener, Object errorStream) {
        this.buffer = null;
        this.tagStack = null;
        this.attributes = null;
        this.normalizeText = true;
        this.context = null;
        this.depthLimit = 3;
        this.preserveSpace = false;
        this.strictMode = false;
        this.pos = 0;
        this.decoded = new StringBuffer();
        this.hasDecoded = false;
        this.handler = null;
        this.acceptText = true;
        this.stripComments = false;
        this.noEntities = false;
        this.rawEntities = false;
        this.entityFlags = 0;
        this.normalizeNewlines = false;
        this.encoding = "";
        this.objectStack = new Stack<Object>();
        this.charFlags = CHAR_FLAGS;
        this.state = 0;
        this.textBuffer = null;
        this.tagName = null;
        this.attrValue = null;
        this.elementStack = null;
        if (listener instanceof TokenHandler) {
            this.handler = (TokenHandler) listener;
        }
        init();
    }

    /**
     * Discards buffered input, stacks and positions and returns to state 0. Option fields such as
     * entityFlags, noEntities, preserveSpace, normalizeNewlines and encoding keep their values.
     */
    public void reset() {
        init();
    }

    /**
     * Example: with flags 1, "&lt;" decodes to '<'. With flags 0 it is passed on as "&lt;", which
     * onEntity may still rewrite.
     */
    public void setEntityFlags(int flags) {
        this.entityFlags = flags;
    }

    /**
     * Only consulted in the text loop when a CR is directly followed by an LF already in the
     * buffer.
     */
    public boolean getNormalizeNewlines() {
        return normalizeNewlines;
    }

    public void setNormalizeNewlines(boolean normalize) {
        normalizeNewlines = normalize;
    }

    /**
     * Returns "" when the pending range is empty or inverted, so callers need no bounds check.
     */
    public String getText() {
        if (textEnd <= textStart) { return ""; }
        return buffer.substring(textStart, textEnd);
    }

    /**
     * Requires segStart <= segEnd; StringBuffer.substring throws otherwise.
     */
    public String getRawSegment() {
        return buffer.substring(segStart, segEnd);
    }

    /**
     * When a reference occurred in the value, the decoded prefix is joined with the raw tail after
     * the last reference. Example: for the unquoted value a&amp;b, decoded holds "a&" and the tail
     * is "b", giving "a&b".
     */
    public String getDecodedSegment() {
        if (hasDecoded) {
            if (segStart < segEnd) {
                return decoded.toString() + buffer.substring(segStart, segEnd);
            }
            return decoded.toString();
        }
        if (segEnd <= segStart) { return ""; }
        return buffer.substring(segStart, segEnd);
    }

    /**
     * Indexes are buffer positions, which are only valid until the next compact.
     */
    public String slice(int from, int to) {
        return buffer.substring(from, to);
    }

    /**
     * Builds fresh containers before resetState, which clears and reuses them.
     */
    private void init() {
        tagStack = new Stack<String>();
        elementStack = new ElementStack();
        attributes = new Vector();
        resetState();
    }

    /**
     * Setting pos to 0 with an empty buffer re-establishes the rule that pos equals the buffer
     * length between feeds.
     */
    private void resetState() {
        state = 0;
        tagName = "";
        attrValue = "";
        pos = 0;
        tagStartPos = 0;
        mark = 0;
        tokenPos = 0;
        textStart = 0;
        textEnd = 0;
        segStart = 0;
        segEnd = 0;
        refStart = 0;
        refEnd = 0;
        tagStack.clear();
        elementStack.clear();
        context = null;
        attributes.clear();
        textBuffer = new StringPool();
        buffer = new StringBuffer();
    }

    /**
     * Get decoded value of current segment.
     * Returns raw segment if no entity references are present.
     *
     * @return the decoded segment string
     */
    public String getValue() {
        return getDecodedSegment();
    }

    /**
     * Copy raw characters from the current segment into a char array.
     *
     * @param dst    Destination char array
     * @param srcPos Ignored; copying always starts at the segment start
     * @param maxLen Maximum characters to copy
     * @return Number of characters copied
     */
    public int copyChars(char[] dst, int srcPos, int maxLen) {
        // Copies at most maxLen characters, always into dst starting at index 0, so dst must hold
        // the returned count. Decoded references are not applied here.
        int segLen = segEnd - segStart;
        if (segLen <= 0) return 0;
        int copyLen = Math.min(maxLen, segLen);
        buffer.getChars(segStart, segStart + copyLen, dst, 0);
        return copyLen;
    }

    /**
     * Return the current segment as a String.
     * Uses the provided string pool for interning.
     */
    public String extractSegment(StringPool destination) {
        // An empty or inverted segment yields "" without touching the pool.
        int length = segEnd - segStart;
        if (length <= 0) return "";
        return destination.intern(buffer, segStart, segEnd);
    }

    /**
     * Feed a chunk of data to the tokenizer for processing.
     */
    public void feed(String chunk) throws ParseException2 {
        // Same as feedData; ParseException2 comes from an invalid comment ending.
        feedData(chunk);
    }

    /**
     * Feed a chunk of data to the tokenizer.
     * Appends the chunk to the current buffer and scans forward.
     *
     * @param chunk the text data to process
     */
    public void feedData(String chunk) throws ParseException2 {
        // end is computed after appendInput because compact shifts pos. Example: buffer of 20
        // characters, mark 12, chunk of 5: compact drops 12 characters so pos becomes 8, the
        // append gives 13 characters, and end = 8 + 5 = 13.
        appendInput(chunk);
        int end = pos + chunk.length();
        scan(end);
    }

    /**
     * Pass text content to the handler.
     * Updates mark to tokenPos and textStart to textEnd after firing.
     */
    private void flushText(String text) {
        // Empty text fires nothing and leaves mark and textStart where they were.
        if (text.length() <= 0) return;
        fireText(text);
        mark = tokenPos;
        textStart = textEnd;
    }

    /**
     * Flush the pending text between textStart and textEnd.
     *
     * 0 = fire the text as-is
     * 1 = fire the text as whitespace
     * 2 = fire the text, firing trailing whitespace separately (unless preserveSpace is set)
     * 3 = fire the text without trailing whitespace and keep that whitespace pending
     * other = fire nothing, only mark the text as consumed
     *
     * @param emissionMode the emission strategy to use
     */
    private void emitPending(int emissionMode) {
        // With nothing pending the mode is ignored. textStart is moved to pos, except in state 8
        // without preserveSpace, where it is left in place.
        if (textStart >= textEnd) {
            if (preserveSpace || state != 8) {
                textStart = pos;
            }
            return;
        }
        switch (emissionMode) {
            case 0:
                fireText(getText());
                break;
            case 2:
                // Split off trailing whitespace
                int endS = textEnd;
                // Example: pending "abc  " fires text "abc" and whitespace "  ". With
                // preserveSpace it fires "abc  " as text and nothing as whitespace.
                if (!preserveSpace) {
                    while (endS > textStart && (charFlags[buffer.charAt(endS - 1)] & CF_WHITESPACE) != 0) {
                        endS--;
                    }
                }
                if (endS > textStart) {
                    fireText(buffer.substring(textStart, endS));
                }
                if (endS < textEnd) {
                    fireWhitespace(buffer.substring(endS, textEnd));
                }
                break;
            case 1:
                fireWhitespace(getText());
                break;
            case 3:
                // Text without trailing whitespace; the whitespace stays pending
                int endT = textEnd;
                // This mode trims regardless of preserveSpace. textEnd is not moved, so the
                // trailing whitespace stays pending for a later flush.
                while (endT > textStart && (charFlags[buffer.charAt(endT - 1)] & CF_WHITESPACE) != 0) {
                    endT--;
                }
                if (endT > textStart) {
                    fireText(buffer.substring(textStart, endT));
                    mark = tokenPos;
                }
                textStart = endT;
                return;
            default:
                break;
        }
        // Every mode other than 3 marks the whole pending range consumed, including unknown modes
        // that fire nothing.
        mark = tokenPos;
        textStart = textEnd;
    }

    /**
     * Decode a built-in or numeric entity name in buffer[start, end) and append
     * the character to target. Appends nothing if the name is not recognised.
     */
    private void decodeNamedEntity(StringBuffer buffer, int start, int end, StringBuffer target) {
        // Comparisons are case-sensitive, so "AMP" or "Lt" append nothing and the caller falls
        // back to the raw reference.
        int length = end - start;
        
        // Handle built-in XML entities
        if (length == 2 && buffer.charAt(start) == 'l' && buffer.charAt(start + 1) == 't') { // lt
            target.append('<');
            return;
        }
        
        if (length == 2 && buffer.charAt(start) == 'g' && buffer.charAt(start + 1) == 't') { // gt
            target.append('>');
            return;
        }
        
        if (length == 3 && buffer.charAt(start) == 'a' && buffer.charAt(start + 1) == 'm' && buffer.charAt(start + 2) == 'p') { // amp
            target.append('&');
            return;
        }
        
        if (length == 4 && buffer.charAt(start) == 'a' && buffer.charAt(start + 1) == 'p' && buffer.charAt(start + 2) == 'o'
                && buffer.charAt(start + 3) == 's') { // apos
            target.append('\'');
            return;
        }
        
        if (length == 4 && buffer.charAt(start) == 'q' && buffer.charAt(start + 1) == 'u' && buffer.charAt(start + 2) == 'o'
                && buffer.charAt(start + 3) == 't') { // quot
            target.append('"');
            return;
        }
        
        // Handle numeric entities (e.g., #65, #x41)
        if (length > 0 && buffer.charAt(start) == '#') {
            try {
                int codePoint;
                // Only a lowercase 'x' selects hexadecimal. "#X3C" takes the decimal path, fails
                // to parse and appends nothing.
                if (buffer.charAt(start + 1) == 'x') { // hexadecimal
                    codePoint = (int) (long) Integer.parseInt(buffer.substring(start + 2, end), 16);
                } else { // decimal
                    codePoint = Integer.parseInt(buffer.substring(start + 1, end));
                }
                // Both NumberFormatException and the IllegalArgumentException from appendCodePoint
                // for values outside the Unicode range are caught. target stays empty in that
                // case.
                target.appendCodePoint(codePoint);
            } catch (Exception e) {
                // Invalid numeric entity, ignore
            }
        }
    }

    /**
     * Decode the '&' entity reference whose name lies between refStart and refEnd.
     *
     * @param terminator the character that terminated the reference (';' or other)
     * @return the decoded entity value as a string
     */
    private String decodeEntity(char terminator) {

        // This local buffer shadows the field of the same name; the field's attribute-value prefix
        // is not touched here.
        StringBuffer decoded = new StringBuffer(16);

        // Try built-in and numeric entities first
        if ((entityFlags & 1) != 0) {
            decodeNamedEntity(buffer, refStart, refEnd, decoded);
        }

        // If decoding failed, emit the raw reference in original form
        if (decoded.length() == 0) {
            String ref = slice(refStart, refEnd);
            decoded.append('&');
            decoded.append(ref);
            if (terminator == ';') {
                decoded.append(terminator);
            }
        }

        // Let the handler adjust the replacement (unless raw-entities mode is active)
        if (!rawEntities) {
            String ref = slice(refStart, refEnd);
            fireEntity(ref, decoded);
        }

        return decoded.toString();
    }

    /**
     * Attempt hex decoding of an underscore escape of the form xHHHH.
     */
    private void decodeHexEntity(StringBuffer buffer, int start, int end, StringBuffer out) {
        // Exactly four characters must follow the 'x'. For example, "x003C" yields '<', while
        // "x3C" or "x0003C" append nothing.
        if (buffer.charAt(start) == 'x' && (end - (start + 1)) == 4) {
            try {
                out.append((char) (int) (long) Integer.parseInt(buffer.substring(start + 1, end), 16));
            } catch (Exception ex) {
                // Invalid hex escape - ignore
            }
        }
    }

    /**
     * Decode an underscore escape of the form _xHHHH_.
     *
     * HHHH is a 4-hex-digit code unit, decoded to the corresponding character.
     *
     * @param terminator the character that terminated the reference
     * @return the decoded entity value as a string
     */
    private String decodeUnderscore(char terminator) {
        StringBuffer decoded = new StringBuffer(16);

        // Try hex decoding if enabled
        if ((entityFlags & 2) != 0 && terminator == '_') {
            decodeHexEntity(buffer, refStart, refEnd, decoded);
        }

        // If decoding failed, emit the raw reference
        if (decoded.length() == 0) {
            // Example: "_bar " gives "_bar", and "_x003C_" with bit 2 clear gives "_x003C_".
            String ref = slice(refStart, refEnd);
            decoded.append('_');
            decoded.append(ref);
            if (terminator == '_') {
                decoded.append(terminator);
            }
        }

        // Let the handler adjust the replacement (unless raw-entities mode is active)
        if (!rawEntities) {
            String ref = slice(refStart, refEnd);
            fireEntity(ref, decoded);
        }

        return decoded.toString();
    }

    /**
     * Capture the tag name through the string pool, record segment position.
     */
    private void takeTagName() {
        // segStart moves past the name so the next segment starts fresh. attrValue is cleared so
        // no stale attribute name carries into this element.
        tagName = textBuffer.intern(buffer, segStart, segEnd);
        segStart = pos;
        attrValue = "";
    }

    /**
     * Capture the attribute name through the string pool, record segment position.
     */
    private void takeValue() {
        // The interned string is what emitAttribute later passes to fireAttribute; segStart moves
        // past it so the value segment starts after the terminator.
        attrValue = textBuffer.intern(buffer, segStart, segEnd);
        segStart = pos;
    }

    private void emitAttribute() {
        // The handler gets attrValue, while the value is still readable through getValue during
        // the callback. segStart and hasDecoded are reset only afterwards.
        fireAttribute(attrValue);
        attrValue = "";
        segStart = pos;
        hasDecoded = false;
    }

    private void emitEmptyElement() throws ParseException2 {
        // The handler sees a start tag and a matching end tag, both flagged self-closing, back to
        // back.
        pushElement(true);
        popElement(true);
    }

    /**
     * Push the current tag name onto the tag stack and fire the start tag.
     */
    private void pushElement(boolean isEmpty) throws ParseException2 {
        // The prefix is always "" and the local and qualified names are the same interned string.
        tagStack.push(tagName);
        fireStartTag("", tagName, tagName, isEmpty);
    }

    /**
     * Flush pending text, pop the tag stack and fire the end tag.
     */
    private void popElement(boolean isEmptyTag) throws ParseException2 {
        // Pending text is fired first so it reaches the handler before the end tag.
        emitPending(0);
        // Needs a matching open element; Stack.pop throws EmptyStackException on an empty stack.
        String name = tagStack.pop();
        if (isEmptyTag) {
            name = tagName;
        } else if (name.length() == (segEnd - segStart)) {
            // Same length as the open tag: keep the pushed name
        } else {
            name = textBuffer.intern(buffer, segStart, segEnd);
        }
        fireEndTag("", name, name, isEmptyTag);
        segStart = pos;
        mark = tokenPos;
    }

    private void emitComment() {
        // The segment runs from after "<!--" up to the first "--", so neither marker is included.
        emitPending(0);
        fireComment(getRawSegment());
        mark = tokenPos;
    }

    private void emitProcessingInstruction() {
        emitPending(0);
        String content;
        if (segStart < segEnd) {
            content = slice(segStart, segEnd);
        } else {
            content = "";
        }
        // Attribute pairs are only looked for after the first space. "xml encoding='x'" is
        // scanned, but "xml" alone is not.
        int sep = content.indexOf(" ");
        if (sep > -1) {
            String data = content.substring(sep + 1);
            RegexMatcher2 matcher2 = ATTR_PATTERN.matcher(data);
            if (matcher2.find()) {
                do {
                    String attribute = matcher2.group(1);
                    String value = matcher2.group(3);
                    // Check for encoding attribute
                    if (attribute.equalsIgnoreCase("encoding")) {
                        // Group 3 is the value without its quotes; with several 'encoding' pairs
                        // the last match wins.
                        encoding = value;
                    }
                } while (matcher2.findNext());
            }
        }
        firePI(content);
        mark = tokenPos;
        segStart = pos;
    }

    private void emitDeclaration() {
        emitPending(0);
        // The segment runs from after "<!" to before the closing '>', including any quoted or
        // bracketed parts.
        fireDeclaration(getRawSegment());
        mark = tokenPos;
    }

    private void emitCData() {
        // Example: "<![CDATA[x]]>" fires onCData("CDATA", "x"). The name is the text between "<!["
        // and the second '['.
        String name = getRawSegment();
        String data = "";
        if (textEnd > textStart) {
            data = getText();
        }
        fireCData(name.trim(), data);
        mark = tokenPos;
        // Moving textStart past the section keeps its body from being reported again as text.
        textStart = pos;
        segStart = pos;
    }

    private void compact() {
        // When idle in state 0, all content up to textStart is flushed - discard it
        if (state == 0 && textStart < mark) {
            buffer.delete(0, textStart);
            mark = textStart;
        } else if (mark > 0) {
            // All coordinates relative to mark - discard [0, mark)
            buffer.delete(0, mark < buffer.length() ? mark : buffer.length());
        }
        // Shift all positions back by the removed length
        if (mark > 0) {
            // Positions before mark clamp to 0. Example: mark 12 turns segStart 15 into 3 and
            // textStart 8 into 0.
            segStart = (segStart < mark ? 0 : segStart - mark);
            segEnd = (segEnd < mark ? 0 : segEnd - mark);
            textStart = (textStart < mark ? 0 : textStart - mark);
            textEnd = (textEnd < mark ? 0 : textEnd - mark);
            tokenPos = (tokenPos < mark ? 0 : tokenPos - mark);
            pos = (pos < mark ? 0 : pos - mark);
            refStart = (refStart < mark ? 0 : refStart - mark);
            refEnd = (refEnd < mark ? 0 : refEnd - mark);
            mark = 0;
        }
    }

    private void appendInput(String chunk) {
        // Compaction runs once per chunk, before the append, so only data the scanner still refers
        // to is kept.
        compact();
        buffer.append(chunk);
    }

    /**
     * Scan the buffer forward up to caughtUp.
     * Scanning resumes in the saved state when more data arrives.
     */
    private void scan(int caughtUp) throws ParseException2 {
        scanUntil(caughtUp);
    }

    /**
     * State machine over the characters in [pos, caughtUp). Returns when the
     * input is exhausted; the current state is kept for the next chunk.
     */
    private void scanUntil(int caughtUp) throws ParseException2 {
        // Each outer iteration reads one character and dispatches on state. Inner loops read
        // further themselves and return when pos reaches caughtUp, leaving the state for the next
        // feed.
        int ch;
        while (pos != caughtUp) {
            ch = buffer.charAt(pos++);

            // Markup states; text content (state 0) is handled by the loop below.
            switch (state) {
                case 0:
                    break;
            case 2:
                // pos is already past ch, so the '<' sits at pos - 2.
                tagStartPos = pos - 2;
                if ((charFlags[ch] & CF_NAME_START) != 0 || ch == '/' || ch == '?' || ch == '!') {
                    state = 1;
                } else {
                    // A '<' not followed by a name start, '/', '?' or '!' (e.g. "< " or "<3")
                    // stays in the text, and the character is reread in state 0.
                    textStart = pos - 2;
                    state = 0;
                    pos--;
                    continue;
                }
                // fall through: a tag name has started
            case 1:
                // The first character of the name is tested here too, since name-start characters
                // also carry CF_NAME_CHAR.
                while (state == 1) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0) {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    if ((charFlags[ch] & CF_WHITESPACE) != 0) {
                        // A name ended by whitespace opens the element and moves to attribute
                        // parsing in state 3.
                        segEnd = pos - 1;
                        takeTagName();
                        textStart = pos;
                        if (buffer.charAt(pos - 2) == '/') {
                            emitEmptyElement();
                        } else {
                            pushElement(false);
                        }
                        state = 3;
                        continue;
                    }
                    tokenPos = pos;
                    switch (ch) {
                        case '/':
                            // A '/' right after '<' starts an end tag; segStart is its name start.
                            if (buffer.charAt(pos - 2) == '<') {
                                state = 13;
                                segStart = pos;
                                continue;
                            }
                            break;
                        case '!':
                            segStart = pos;
                            // Pending text is fired before entering comment, declaration or CDATA
                            // parsing, so it keeps its order in the stream.
                            emitPending(0);
                            state = 22;
                            continue;
                        case '?':
                            segStart = pos;
                            emitPending(0);
                            state = 21;
                            continue;
                    }
                    // Any other terminator, usually '>', ends the name here.
                    segEnd = pos - 1;
                    takeTagName();
                    textStart = pos;
                    // For "<br/>", the start tag is fired as self-closing; state 3 then sees the
                    // '>' preceded by '/' and fires the end tag.
                    if (ch == '/') {
                        pushElement(true);
                        state = 3;
                        continue;
                    }
                    pushElement(false);
                    state = 8;
                }
                continue;
            case 3:
                // '/' is skipped like whitespace, so "<a />" fires a start tag that is not
                // self-closing and then an end tag flagged self-closing.
                while ((charFlags[ch] & CF_WHITESPACE) != 0 || ch == '/') {
                    textStart = pos;
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                if (ch == '>') {
                    tokenPos = pos;
                    textStart = pos;
                    if (buffer.charAt(pos - 2) == '/') {
                        popElement(true);
                    }
                    state = 8;
                    mark = tokenPos;
                } else {
                    // Any other character starts an attribute name at that character.
                    segStart = pos - 1;
                    state = 4;
                }
                continue;
            case 4:
                // Other characters just extend the name, since the outer loop reads the next one.
                if (ch == '=') {
                    segEnd = pos - 1;
                    takeValue();
                    state = 6;
                } else if ((charFlags[ch] & CF_WHITESPACE) != 0) {
                    segEnd = pos - 1;
                    takeValue();
                    state = 5;
                    segStart = pos;
                } else if (ch == '>') {
                    segEnd = pos - 1;
                    takeValue();
                    segEnd = pos - 1;
                    emitAttribute();
                    textStart = pos;
                    if (buffer.charAt(pos - 2) == '/') {
                        popElement(true);
                    }
                    state = 8;
                } else if (ch == '/') {
                    segEnd = pos - 1;
                    takeValue();
                    segEnd = pos - 1;
                    emitAttribute();
                    state = 5;
                }
                continue;
            case 5:
                // After "name " the next non-space decides: '=' brings a value, '>' ends the tag,
                // anything else means the previous attribute had no value.
                while ((charFlags[ch] & CF_WHITESPACE) != 0) {
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                segStart = pos - 1;
                switch (ch) {
                    case '=':
                        state = 6;
                        continue;
                    case '>':
                        tokenPos = pos;
                        segEnd = pos - 1;
                        emitAttribute();
                        if (buffer.charAt(pos - 2) == '/') {
                            popElement(true);
                        }
                        state = 8;
                        continue;
                    // Example: in <a b c=1>, 'c' fires attribute "b" with an empty value and
                    // starts name "c" at the current character.
                    default:
                        segEnd = pos - 1;
                        emitAttribute();
                        segStart = pos - 1;
                        state = 4;
                        continue;
                }
            case 6:
                // Whitespace between '=' and the value is skipped, and a chunk boundary inside it
                // is resumable.
                while ((charFlags[ch] & CF_WHITESPACE) != 0) {
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                switch (ch) {
                    case '"':
                        state = 12;
                        segStart = pos;
                        continue;
                    case '\'':
                        state = 11;
                        segStart = pos;
                        continue;
                    // A value that starts with a reference: segEnd still marks the name, which
                    // lies before segStart, so state 15 copies no raw prefix.
                    case '&':
                        state = 15;
                        refStart = pos;
                        hasDecoded = true;
                        decoded.setLength(0);
                        continue;
                    case '>':
                        tokenPos = pos;
                        segEnd = pos - 1;
                        emitAttribute();
                        if (buffer.charAt(pos - 2) == '/') {
                            popElement(true);
                        }
                        state = 8;
                        continue;
                    default:
                        // The unquoted value starts at this character.
                        segStart = pos - 1;
                        state = 7;
                        continue;
                }
            case 7:
                // An unquoted value ends at whitespace or '>'; '&' enters reference state 15 after
                // saving the raw run before it.
                while (state == 7) {
                    int isEnd = (ch == '>' ? 1 : 0);
                    if (ch == '&') {
                        if (!hasDecoded) { hasDecoded = true; decoded.setLength(0); }
                        segEnd = pos - 1;
                        state = 15;
                        refStart = pos;
                        continue;
                    }
                    if ((charFlags[ch] & CF_WHITESPACE) != 0 || isEnd != 0) {
                        segEnd = pos - 1;
                        int selfClose = (buffer.charAt(pos - 2) == '/' ? 1 : 0);
                        // In a=b/> the '/' is cut off, so the value is "b" and the element then
                        // closes as self-closing.
                        if (isEnd != 0 && selfClose != 0) { segEnd = pos - 2; }
                        tokenPos = pos;
                        emitAttribute();
                        if (isEnd != 0) {
                            textStart = pos;
                            if (selfClose != 0) {
                                popElement(true);
                            }
                            state = 8;
                        } else {
                            state = 3;
                        }
                    } else {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                    }
                }
                continue;
            case 8:
                // This is the first character after a closing '>'. Unless preserveSpace is set and
                // it is not '<', pending text is fired as whitespace.
                if (ch != '<' && preserveSpace) { /* just skip, don't emit */ }
                else {
                    tokenPos = pos - 1;
                    textEnd = pos - 1;
                    segStart = pos - 1;
                    emitPending(1);
                }
                state = 0;
                break;
            case 11:
                // The value runs to the matching quote; the other quote kind and '>' are ordinary
                // characters here.
                while (state == 11) {
                    switch (ch) {
                        case '\'':
                            segEnd = pos - 1;
                            emitAttribute();
                            state = 3;
                            continue;
                        case '&':
                            // With noEntities the '&' is kept literally in the value.
                            if (!noEntities) {
                                if (!hasDecoded) { hasDecoded = true; decoded.setLength(0); }
                                segEnd = pos - 1;
                                refStart = pos;
                                state = 16;
                                continue;
                            }
                            break;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 12:
                while (state == 12) {
                    switch (ch) {
                        case '"':
                            segEnd = pos - 1;
                            emitAttribute();
                            state = 3;
                            continue;
                        case '&':
                            if (!noEntities) {
                                if (!hasDecoded) { hasDecoded = true; decoded.setLength(0); }
                                segEnd = pos - 1;
                                refStart = pos;
                                state = 17;
                                continue;
                            }
                            break;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 13:
                // Only on the first character after "</": if it cannot start a name, the scanner
                // goes back to text and rereads it.
                if (buffer.charAt(pos - 2) == '/' && (charFlags[ch] & CF_NAME_START) == 0) {
                    textStart--; 
                    state = 0;
                    pos--;
                    continue;
                }
                while ((charFlags[ch] & CF_NAME_CHAR) != 0) {
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                state = 29;
                segEnd = pos - 1;
                // fall through: the end-tag name is complete
            case 29:
                // Whitespace after the end-tag name is skipped. The first other character closes
                // the element, so "</a >" works, and any other character leads to state 18, which
                // skips to '>'.
                if ((charFlags[ch] & CF_WHITESPACE) == 0) {
                    tokenPos = pos;
                    popElement(false);
                    state = (ch != '>' ? 18 : 8);
                }
                continue;
            case 14:
                // Example: "a&lt;b" fires text "a", then "<", and leaves "b" pending. Name
                // characters and '#' extend the reference.
                while (state == 14) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0 || ch == '#') {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    tokenPos = pos;
                    refEnd = pos - 1;
                    emitPending(0);
                    String s = decodeEntity((char) ch);
                    textEnd = pos;
                    flushText(s);
                    state = 0;
                    // A reference ended by something other than ';' is still decoded. The
                    // terminator is put back into the pending text and reread, so "&lt b" fires
                    // "<" and keeps " b".
                    if (ch != ';') {
                        textStart--;
                        pos--;
                        mark = tokenPos = pos;
                        continue;
                    }
                }
                continue;
            case 15:
                // A reference inside an unquoted value: the raw run before '&' and the decoded
                // text are appended to decoded. The value then continues in state 7.
                while (state == 15) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0 || ch == '#') {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    tokenPos = pos;
                    refEnd = pos - 1;
                    String s = decodeEntity((char) ch);
                    // The guard skips the case where the value began with '&', where segEnd marks
                    // the attribute name.
                    if (segEnd > segStart) {
                        decoded.append(slice(segStart, segEnd));
                    }
                    decoded.append(s);
                    state = 7;
                    // When the terminator is not ';', it is reread in state 7 and may end the
                    // value.
                    if (ch != ';') { pos--; continue; }
                    segStart = pos;
                }
                continue;
            case 16:
                // Same as state 15 for single-quoted values, returning to state 11; a non-';'
                // terminator may be the closing quote.
                while (state == 16) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0 || ch == '#') {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    tokenPos = pos;
                    refEnd = pos - 1;
                    String s = decodeEntity((char) ch);
                    decoded.append(slice(segStart, segEnd));
                    decoded.append(s);
                    state = 11;
                    if (ch != ';') { pos--; continue; }
                    segStart = pos;
                }
                continue;
            case 17:
                // Same as state 16 for double-quoted values, returning to state 12.
                while (state == 17) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0 || ch == '#') {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    tokenPos = pos;
                    refEnd = pos - 1;
                    String s = decodeEntity((char) ch);
                    decoded.append(slice(segStart, segEnd));
                    decoded.append(s);
                    state = 12;
                    if (ch != ';') { pos--; continue; }
                    segStart = pos;
                }
                continue;
            case 18:
                // Skips the rest of a malformed end tag up to '>'; nothing more is reported for
                // it.
                if (ch == '>') {
                    state = 0;
                }
                continue;
            case 19:
                // "<!-" followed by a second '-' starts a comment body; anything else is treated
                // as a declaration.
                if (ch == '-') {
                    segStart = pos;
                    state = 20;
                } else {
                    state = 23;
                }
                continue;
            case 20:
                // Scans the comment body for the first '-'.
                while (state == 20) {
                    if (ch == '-') {
                        state = 30;
                        break;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 21:
                // The PI ends only at "?>". Example: "<?xml encoding='x'?>" gives content "xml
                // encoding='x'", without '?' and '>'.
                while (state == 21) {
                    if (ch == '>') {
                        int prev = buffer.charAt(pos - 2);
                        if (prev == '?') {
                            tokenPos = pos;
                            segEnd = pos - 2;
                            emitProcessingInstruction();
                            state = 8;
                            break;
                        }
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 22:
                // "<![" starts a CDATA header, "<!-" a possible comment, "<!>" is skipped
                // silently, and anything else is a declaration.
                switch (ch) {
                    case '[':
                        segStart = pos;
                        state = 25;
                        continue;
                    case '-':
                        state = 19;
                        continue;
                    case '>':
                        textStart = pos;
                        state = 8;
                        continue;
                    default:
                        state = 23;
                        continue;
                }
            case 23:
                // A '>' ends the declaration except inside quotes or after '['; those states
                // return here at the closing quote or at the first ']'.
                while (state == 23) {
                    switch (ch) {
                        case '>':
                            tokenPos = pos;
                            segEnd = pos - 1;
                            emitDeclaration();
                            state = 8;
                            continue;
                        case '\'':
                            state = 26;
                            continue;
                        case '"':
                            state = 27;
                            continue;
                        case '[':
                            state = 28;
                            continue;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 24:
                while (state == 24) {
                    // Only "]]>" ends the body; textEnd is set before the two brackets.
                    if (ch == '>' && buffer.charAt(pos - 2) == ']' && buffer.charAt(pos - 3) == ']') {
                        tokenPos = pos;
                        textEnd = pos - 3;
                        emitCData();
                        state = 0;
                        break;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 25:
                // The second '[' ends the header name and starts the body. "]>" before any second
                // '[' ends the section with no body.
                while (state == 25) {
                    if (ch == '[') {
                        state = 24;
                        textStart = pos;
                        segEnd = pos - 1;
                        break;
                    }
                    if (ch == '>') {
                        int prev = buffer.charAt(pos - 2);
                        if (prev == ']') {
                            tokenPos = pos;
                            segEnd = pos - 2;
                            emitCData();
                            state = 0;
                            break;
                        }
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 26:
                // Quoted or bracketed parts of a declaration, scanned only for their closing
                // character.
                while (state == 26) {
                    if (ch == '\'') {
                        state = 23;
                        continue;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 27:
                while (state == 27) {
                    if (ch == '"') {
                        state = 23;
                        continue;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 28:
                while (state == 28) {
                    if (ch == ']') {
                        state = 23;
                        continue;
                    }
                    if (pos == caughtUp) { return; }
                    ch = buffer.charAt(pos++);
                }
                continue;
            case 30:
                // A second '-' ends the comment; segEnd excludes the "--". tokenPos is set one
                // past the expected '>'.
                if (ch == '-') {
                    tokenPos = pos + 1;
                    segEnd = pos - 2;
                    emitComment();
                    state = 31;
                    continue;
                }
                state = 20;
                continue;
            case 31:
                // Any "--" inside a comment ends it, so a following character other than '>'
                // throws error 204.
                if (ch != '>') {
                    throw new ParseException2(204, "Invalid XML: extra characters in comment declaration.");
                }
                textStart = pos;
                state = 8;
                continue;
            case 32:
                // '_' is a name character but is excluded here so it can terminate the escape.
                // Example: "foo_bar baz" fires "foo", then "_bar", then " baz" stays pending.
                while (state == 32) {
                    if ((charFlags[ch] & CF_NAME_CHAR) != 0 && ch != '_') {
                        if (pos == caughtUp) { return; }
                        ch = buffer.charAt(pos++);
                        continue;
                    }
                    tokenPos = pos;
                    refEnd = pos - 1;
                    emitPending(0);
                    String s = decodeUnderscore((char) ch);
                    textEnd = pos;
                    flushText(s);
                    state = 0;
                    if (ch != '_') {
                        textStart--;
                        pos--;
                        mark = tokenPos = pos;
                        continue;
                    }
                }
                continue;
            default:
                continue;
            }

            // Text content
            while (state == 0) {
                switch (ch) {
                    case '<':
                        // Before markup the text is fired, with its trailing whitespace reported
                        // separately.
                        tokenPos = pos - 1;
                        textEnd = pos - 1;
                        segStart = pos;
                        emitPending(2);
                        state = 2;
                        continue;
                    case '&':
                        if (!noEntities) {
                            textEnd = pos - 1;
                            refStart = pos;
                            state = 14;
                            continue;
                        }
                        break;
                    case '_':
                        if (!noEntities) {
                            textEnd = pos - 1;
                            refStart = pos;
                            state = 32;
                            continue;
                        }
                        break;
                    case '\r':
                        // Only when the LF is already in the buffer: the text up to and including
                        // the CR LF is flushed. For "ab\r\ncd" this fires text "ab" and whitespace
                        // "\r\n", with the characters unchanged.
                        if (normalizeNewlines && pos < caughtUp && buffer.charAt(pos) == '\n') {
                            pos++;
                            tokenPos = pos - 1;
                            textEnd = pos;
                            emitPending(2);
                        }
                        break;
                }
                if (pos == caughtUp) { return; }
                ch = buffer.charAt(pos++);
            }
        }
    }

    /**
     * Notify listener of character data segment.
     */
    public void fireText(String text) {
        if (handler != null) {
            handler.onText(text);
        }
    }

    /**
     * Notify listener of whitespace between elements.
     */
    public void fireWhitespace(String data) {
        if (handler != null) {
            handler.onWhitespace(data);
        }
    }

    /**
     * Notify listener of entity reference resolution.
     */
    public void fireEntity(String entityName, StringBuffer resolved) {
        // The one-element array lets the handler replace the value; its choice is copied back into
        // resolved.
        if (handler != null) {
            String[] workBuffer = new String[1];
            workBuffer[0] = resolved.toString();
            handler.onEntity(entityName, workBuffer);
            resolved.setLength(0);
            resolved.append(workBuffer[0]);
        }
    }

    /**
     * Notify listener of a start-tag.
     *
     * @param namespacePrefix  Namespace URI
     * @param localName        Local name
     * @param qualifiedName    Qualified name
     * @param selfClosing      true for self-closing elements
     */
    public void fireStartTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing) {
        // Called from pushElement with an empty prefix and the same name for local and qualified
        // names.
        if (handler != null) {
            handler.onStartTag(namespacePrefix, localName, qualifiedName, selfClosing);
        }
    }

    /**
     * Notify listener of an end-tag element.
     *
     * @param namespacePrefix  Namespace URI
     * @param localName        Local name
     * @param qualifiedName    Qualified name (tagName)
     * @param selfClosing      true for self-closing elements
     */
    public void fireEndTag(String namespacePrefix, String localName, String qualifiedName, boolean selfClosing) {
        if (handler != null) {
            handler.onEndTag(namespacePrefix, localName, qualifiedName, selfClosing);
        }
    }

    /**
     * Notify listener of an attribute.
     */
    public void fireAttribute(String value) {
        if (handler != null) {
            handler.onAttribute(value);
        }
    }

    /**
     * Notify listener of a processing-instruction.
     */
    public void firePI(String text) {
        if (handler != null) {
            handler.onProcessingInstruction(text);
        }
    }

    /**
     * Notify listener of a comment node.
     */
    public void fireComment(String text) {
        if (handler != null) {
            handler.onComment(text);
        }
    }

    /**
     * Notify listener of a CDATA section.
     *
     * @param openingTag  Text between "<!" and the opening '[' (trimmed)
     * @param body        Section content
     */
    public void fireCData(String openingTag, String body) {
        // The opening name is already trimmed by emitCData; the body is "" when the section had no
        // content range.
        if (handler != null) {
            handler.onCData(openingTag, body);
        }
    }

    public void fireDeclaration(String text) {
        if (handler != null) {
            handler.onDeclaration(text);
        }
    }

}
