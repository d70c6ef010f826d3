/*
 * Compiles a pattern once from a bitmask of options and hands out matchers wrapped with their
 * input text.
 */
package RenvaLin;

import java.util.regex.Pattern;

class RegexCompiler
{
    private int flags;
    private Pattern pattern;
    
    public RegexCompiler(final String expression) {
        this(expression, 0);
    }
    
    public RegexCompiler(final String expression, final int options) {
        this.flags = 0;
        this.pattern = null;
        // option 1 maps to DOTALL, 2 to MULTILINE, 4 to CASE_INSENSITIVE
        if ((options & 0x1) == 0x1) {
            this.flags |= 0x20;
        }
        else if ((options & 0x2) == 0x2) {
            this.flags |= 0x8;
        }
        if ((options & 0x4) == 0x4) {
            this.flags |= 0x2;
        }
        this.pattern = Pattern.compile(expression, this.flags);
    }
    
    public RegexMatch matcher(final String text) {
        return new RegexMatch(text, this.pattern.matcher(text));
    }
}
