package RenvaLin;

/**
 * This class is used to tokenize a number format string.
 */
class NumberFormatTokenizer
{
    /**
     * The text wait for tokenizing
     */
    private String text;

    /**
     * Current position of the text
     */
    private int position;

    /**
     * Current token
     */
    private TypeTag current;

    /**
     * Constructor
     * @param text The text wait for tokenizing
     */
    public NumberFormatTokenizer(String text)
    {
        this.text = text;
        position = 0;
        current = TypeTag.EMPTY;
    }

    /**
     * Moves the current position to the next token
     * @return TypeTag The next available token, or NONE if there are no more tokens
     * @throws Exception if any error occurs
     */
    public TypeTag nextToken() throws Exception
    {
        // Token types: 1 is a bracketed section, 2 is literal text, 3 is format characters. At the
        // end, EMPTY is returned and stays current.
        if (isAtEnd())
        {
            return current = TypeTag.EMPTY;
        }

        char ch = peekChar();
        current = TypeTag.EMPTY;


        if (ch == '\\')
        {
            if (!isAtEnd()) // first char of escape
            {
                consumeChar();
                // The escaped character becomes a type 2 literal, so "\#" yields "#".
                current = new TypeTag(2, consumeChar() + "");
            }
        }
        else if (ch == '"')
        {
            consumeChar();
            current = readQuoted();
        }
        else if (ch == '[')
        {
            consumeChar();
            current = readBracketed();
        }
        else if (ch == '_')
        {
            consumeChar();
            // '_' reserves the width of the next character, emitted here as a single space
            // literal.
            if (!isAtEnd()) // skip next character
            {
                consumeChar();
                current = new TypeTag(2, " ");
            }
        }
        else if (ch == '*')
        {
            consumeChar();
            if (!isAtEnd()) // fill
            {
                // The fill token keeps the '*' together with its fill character: "*-" gives "*-".
                current = new TypeTag(3, ch + "" +
                        consumeChar());
            }
        }
        else if (Character.isDigit(ch))
        {

            // A digit run is one token, so "00.0" yields "00", "." and "0".
            current = readNumber();
        }
        else
        {
            // AM/PM markers and exponent signs form one token,
            // any other character is a token by itself
            current = peekToken();

            // Only a matched AM/PM or exponent marker is consumed whole; otherwise the single
            // character becomes the token.
            if (current.type == 3)
            {
                position += current.text.length();
            }
            else
            {
                consumeChar();
                current = new TypeTag(3, ch + "");
            }


        }

        return current;
    }

    /**
     * Gets the next token without progress the current position
     * @return the AM/PM or exponent token at the current position, or NONE
     */
    public TypeTag peekToken()
    {
        // Check condition token or end with 'E-','E+", 'e-', 'e+', 'E', 'e'.
        for (int i = 0; i < AM_PM_TOKENS.length; ++i)
        {
            // AM/PM markers are tried before exponents, and matching is case-sensitive, so "Am/Pm"
            // splits into single characters.
            String am_pm_token = AM_PM_TOKENS[i];

            if (position < text.length() && text.substring(position).startsWith(am_pm_token))
            {
                return new TypeTag(3, am_pm_token);
            }
        }

        // Two-character forms come first in EXPONENT_TOKENS, so "E+" is not split into "E" and
        // "+".
        for (int i = 0; i < EXPONENT_TOKENS.length; ++i)
        {
            String exponentToken = EXPONENT_TOKENS[i];
            if (position < text.length() && text.substring(position).startsWith(exponentToken))
            {
                return new TypeTag(3, exponentToken);
            }
        }

        return TypeTag.EMPTY;
    }

    /**
     * Read the chars between quotes. If reach the end, treat as the second quote.
     * @return TypeTag
     * @throws Exception
     */
    public TypeTag readQuoted() throws Exception
    {
        StringBuilder k = new StringBuilder();
        // An unclosed quote takes the rest of the text, and an empty pair "" gives EMPTY.
        while (!isAtEnd())
        {
            char ch = consumeChar();
            if (ch == '"')
            {
                break;
            }
            k.append(ch);
        }

        return k.length() > 0 ? new TypeTag(2,
                k.toString()) : TypeTag.EMPTY;
    }

    /**
     * Gets the four cases: [Black][>=500][Red][<-300]
     * @return TypeTag
     * @throws Exception if error occurs
     */
    public TypeTag readBracketed() throws Exception
    {
        StringBuilder k = new StringBuilder();
        // Same rules as readQuoted, but ending at ']' and producing type 1; "[Red]" gives "Red".
        while (!isAtEnd())
        {
            char ch = consumeChar();
            if (ch == ']')
            {
                break;
            }
            k.append(ch);
        }

        return k.length() > 0 ? new TypeTag(1,
                k.toString()) : TypeTag.EMPTY;
    }

    public TypeTag readNumber() throws Exception
    {
        StringBuilder k = new StringBuilder();
        while (!isAtEnd())
        {
            char ch = consumeChar();
            if (!Character.isDigit(ch))
            {
                // Steps back so that the non-digit starts the next token.
                unreadChar();
                break;
            }
            k.append(ch);
        }

        return k.length() > 0 ? new TypeTag(3,
                k.toString()) : TypeTag.EMPTY;
    }

    /**
     * Move the current position to the next char.
     * @return The next char read.
     * @throws Exception if any error occurs.
     */
    private char consumeChar() throws Exception
    {
        if (isAtEnd())
        {
            throw new Exception("End of input text was reached.");
        }

        return text.charAt(position++);
    }

    /**
     * Return the next char without progressing current position
     * @return The next char
     * @throws Exception Index out of range
     */
    private char peekChar() throws Exception
    {
        // Callers check isAtEnd first; past the end, charAt throws
        // StringIndexOutOfBoundsException.
        return text.charAt(position);
    }

    /**
     * @return True if the end of the text is reached.
     */
    public boolean isAtEnd()
    {
        return (position >= text.length());
    }

    /**
     * Unread the previous read char
     */
    public void unreadChar()
    {
        --position;
    }

    /**
     * AM/PM, am/pm, A/P, a/p
     */
    private static final String[] AM_PM_TOKENS =
            new String[]{"AM/PM", "am/pm", "A/P", "a/p"};

    /**
     * E+, E-, e+, e-, E, e
     */
    private static final String[] EXPONENT_TOKENS =
            new String[]{"E+", "E-", "e+", "e-", "E", "e"};
}
