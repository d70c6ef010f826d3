/*
 * Turns an LDAP-style filter string, held as bytes, into a tagged binary tree built with
 * ByteWriter. build parses on its first call and caches the result in tree. parseFilter reads the
 * opening '(' and either parses one item with parseFilterItem or, after '&', '|' or '!', uses
 * parseSubFilter to find each parenthesised child, which a new parser over the same array then
 * builds. Running off the end of the array becomes CompressionException code 335.
 */
package RenvaLin;

import java.io.ByteArrayOutputStream;

class LdapFilterParser {
    private byte[] filter;
    /**
     * Cursor into filter; parseSubFilter leaves it just past each child so the next child can be
     * found.
     */
    private int index;
    private ByteWriter tree = null;

    LdapFilterParser(byte[] filter, int index) {
        this.filter = filter;
        this.index = index;
    }

    /**
     * Skips spaces and the characters tab through carriage return, then returns null at any byte
     * other than '(', which ends a composite's child list. Otherwise it finds the matching ')' by
     * counting depth, skipping the byte after a backslash so escaped parentheses are not counted.
     * An unbalanced filter throws code 335.
     */
    private LdapFilterParser parseSubFilter() throws CompressionException {
        while (
            (((char) this.filter[index]) == ' ')
            || (((char) this.filter[index]) >= '\t') && (((char) this.filter[index]) <= '\r')) {
            this.index++;
        }

        int iDepth = 0;
        int start = this.index;
        if (this.filter[index] != '(') return null;

        while (index < this.filter.length) {
            switch (this.filter[index++]) {
                case '(':
                    iDepth++;
                    break;

                case ')':
                    iDepth--;
                    break;

                case '\\':
                    index++;
                    break;
            }

            if (iDepth != 0) continue;
            return new LdapFilterParser(this.filter, start);
        }
        throw new CompressionException(335, "Error in filter.");
    }

    /**
     * Splits the text before ':=' into type and matching rule. With ':dn' the type precedes it and
     * the rule follows ':dn:', so 'cn:dn:rule' gives 'cn' and 'rule'; otherwise the first ':'
     * splits 'cn:rule' the same way. Empty parts are omitted, then the value and the dn flag
     * follow and everything is wrapped under 169.
     */
    private void addExtensibleMatch(ByteWriter writer, String strAttr, String value) {
        int dnPos = strAttr.indexOf(":dn");
        String type = "";
        String matchingRule = "";
        boolean dn = (dnPos >= 0);
        if (dn) {
            type = strAttr.substring(0, dnPos);
            matchingRule = strAttr.length() > dnPos + 4 ? strAttr.substring(dnPos + 4) : "";
        } else {
            int colPos = strAttr.indexOf(":");
            if (colPos > -1) {
                type = strAttr.substring(0, colPos);
                matchingRule = strAttr.substring(colPos + 1);
            } else type = strAttr;
        }

        if (matchingRule.length() > 0)
            writer.putTagged(StringUtil2.toBytes(matchingRule), 129);

        if (type.length() > 0)
            writer.putTagged(StringUtil2.toBytes(type), 130);

        writer.putTagged(StringUtil2.toBytes(value), 131);
        writer.putBoolean(dn, 132);
        writer.wrap(169);
    }

    /**
     * With no '=' this runs off the array, which the caller's catch turns into code 335.
     */
    private void skipToEquals() {
        while (filter[index] != '=') {
            index++;
        }
    }

    /**
     * tag records the filter kind as it is found. The byte before '=' picks 168, 165 or 166 for
     * '~', '>' or '<', and ':' goes to addExtensibleMatch. Otherwise the value decides: 163 for a
     * plain value, 135 for a lone '*' and 164 when '*' appears elsewhere.
     */
    private ByteWriter parseFilterItem() throws CompressionException {
        int start = this.index;

        int tag = 0;
        ByteWriter writer = new ByteWriter();
        ByteWriter substrings = null;
        try {
            this.skipToEquals();

            switch (this.filter[index - 1]) {
                case '~':
                    tag = 168;
                    break;

                case '>':
                    tag = 165;
                    break;

                case '<':
                    tag = 166;
                    break;

                case ':':
                    // The attribute text stops before the ':'; the value is taken from after '='
                    // to the end of the array and trimmed at a ')'.
                    String strAttr = StringUtil2.readString(this.filter, start, (index - 1) - start);
                    String value = StringUtil2.readString(this.filter, index + 1, this.filter.length - (index + 1));
                    if (value.indexOf(")") > 0) {
                        value = value.substring(0, value.indexOf(")"));
                    }
                    addExtensibleMatch(writer, strAttr, value);
                    ByteWriter extensibleMatchWrapper = new ByteWriter();
                    extensibleMatchWrapper.put(writer);
                    return extensibleMatchWrapper;
            }

            // With tag still 0 the operator is just '=', so the attribute ends at index; otherwise
            // the operator byte before '=' is dropped, so '(cn>=5)' gives 'cn'.
            int length = (tag == 0) ? index : index - 1;
            byte[] attr = new byte[length - start];
            System.arraycopy(this.filter, start, attr, 0, length - start);
            writer.putOctetString(attr);

            index++;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while (true) {
                byte val = this.filter[index++];
                // Each '*' advances the state and starts a fresh buffer. For '(cn=ab*cd*ef)', 'a'
                // sets 163, the first '*' switches to 164 with 'ab' as the initial part (128), the
                // second adds 'cd' as a middle part (129), and ')' adds 'ef' as the final part
                // (130). A '*' after '~', '>' or '<' reaches default and throws.
                if (val == '*') {
                    switch (tag) {
                        case 0:
                            tag = 135;
                            break;

                        case 135:
                            tag = 164;
                            break;

                        case 164:
                            byte[] val2 = buffer.toByteArray();
                            if (val2.length > 0)
                                substrings.putTagged(val2, 129);
                            break;

                        case 163:
                            tag = 164;
                            substrings = new ByteWriter();
                            substrings.putTagged(buffer.toByteArray(), 128);
                            break;

                        default:
                            throw new CompressionException(335, "Error in filter.");
                    }

                    buffer = new ByteArrayOutputStream();
                    continue;
                } else if (val == ')') {
                    switch (tag) {
                        case 165:
                        case 166:
                        case 168:
                            writer.putOctetString(buffer.toByteArray());
                            break;

                        case 163:
                            writer.putOctetString(buffer.toByteArray());
                            break;

                        // A value that is only '*' is a presence test: just the attribute is
                        // written, under tag 135, with no outer wrap.
                        case 135:
                            ByteWriter presentMatchWrapper = new ByteWriter();
                            presentMatchWrapper.putTagged(attr, tag);
                            return presentMatchWrapper;

                        case 164:
                            byte[] val2 = buffer.toByteArray();
                            if (val2.length > 0)
                                substrings.putTagged(val2, 130);
                            substrings.wrapSequence();
                            writer.put(substrings);
                            break;
                    }

                    writer.wrap(tag);
                    return writer;
                }

                // A first byte other than '*' means a plain equality value; after a leading '*'
                // such a byte opens a substring list with no initial part, as in '(cn=*ab)'.
                switch (tag) {
                    case 0:
                        tag = 163;
                        break;

                    case 135:
                        tag = 164;
                        substrings = new ByteWriter();
                        break;
                }

                // A backslash followed by a hex digit reads two characters as one byte through
                // HexDigits.parseByte; any other escaped byte is taken as is.
                if (val == '\\') {
                    if (
                        (filter[index] >= '0') && (filter[index] <= '9')
                        || (filter[index] >= 'A') && (filter[index] <= 'F')
                        || (filter[index] >= 'a') && (filter[index] <= 'f')) {
                        val = HexDigits.parseByte(filter, index);
                        index += 2;
                    } else val = filter[index++];
                }

                buffer.write(val);
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            String message = "Error in filter: " + CompressionException.describe(e);
            throw new CompressionException(335, message);
        }
    }

    /**
     * The byte after '(' picks 161, 160 or 162 for '|', '&' or '!'; anything else is a single
     * item, stored in tree without a wrap.
     */
    private void parseFilter() throws CompressionException {
        try {
            if (filter[index++] != '(') {
                throw new CompressionException(335, "Error in filter.");
            }

            tree = new ByteWriter();

            int tag;
            switch (filter[index]) {
                case '|':
                    tag = 161;
                    break;

                case '&':
                    tag = 160;
                    break;

                case '!':
                    tag = 162;
                    break;

                default:
                    tree.put(parseFilterItem());
                    return;
            }

            index++;

            LdapFilterParser sub;
            while ((sub = parseSubFilter()) != null) {
                tree.put(sub.build());
            }

            tree.wrap(tag);
            return;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            String message = "Error in filter: " + CompressionException.describe(e);
            throw new CompressionException(335, message);
        }
    }

    /**
     * Later calls return the same cached writer without parsing again.
     */
    ByteWriter build() throws CompressionException {
        if (this.tree == null)
            parseFilter();
        return this.tree;
    }
}
