package RenvaLin;

import java.util.regex.Pattern;

/**
 * A compiled regular expression.
 */
class RegexPattern {
    private final Pattern pattern;

    public RegexPattern(String expression) {
        this.pattern = Pattern.compile(expression);
    }

    public RegexMatcher2 matcher(String input) {
        return new RegexMatcher2(pattern.matcher(input == null ? "" : input));
    }
}
