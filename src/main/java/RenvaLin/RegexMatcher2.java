package RenvaLin;

import java.util.regex.Matcher;

/**
 * Walks the matches of a RegexPattern in a text: find() gives the first, findNext() each next one.
 */
class RegexMatcher2 {
    private final Matcher matcher;

    RegexMatcher2(Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean find() {
        matcher.reset();
        return matcher.find();
    }

    public boolean findNext() {
        return matcher.find();
    }

    /** The text of the group in the current match; "" for a group that took no part in it. */
    public String group(int index) {
        String s = matcher.group(index);
        return s == null ? "" : s;
    }
}
