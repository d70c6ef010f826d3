/*
 * Walks a byte array as a sequence of tokens, each ending in '>'. advance moves to the next token,
 * and the other methods read the token it last found.
 */
package RenvaLin;

class DelimitedReader
{

    private byte data[];
    private int position;
    private int tokenStart;

    public DelimitedReader(byte data[])
    {
        position = 0;
        tokenStart = 0;
        this.data = data;
    }

    // Moves past the next token, which ends with and includes a '>' (62).
    public boolean advance()
    {
        // Returns false without moving once all bytes are consumed.
        int dataLen = data.length;
        if(position >= dataLen)
            return false;
        tokenStart = position;
        byte ch = 0;
        while(position < dataLen)
        {
            ch = data[position];
            position++;
            if(ch == 62)
                break;
        }
        // A final token without '>' is still made current but reported as false. For "a>bc" the
        // calls return true for "a>" and then false for "bc".
        if(ch == 62)
            return true;
        else
            return false;
    }

    public String currentToken()
    {
        return StringUtil.bytesToString(data, tokenStart, position - tokenStart);
    }

    public byte[] tokenBytes()
    {
        // Returns null for empty data or data ending in '>'; otherwise it returns a copy of the
        // current token, so for "a>bc" it gives "a>" after the first advance and "bc" after the
        // second.
        if(data.length <= 0 || data[data.length - 1] == 62)
        {
            return null;
        } else
        {
            byte copy[] = new byte[position - tokenStart];
            System.arraycopy(data, tokenStart, copy, 0, position - tokenStart);
            return copy;
        }
    }
}
