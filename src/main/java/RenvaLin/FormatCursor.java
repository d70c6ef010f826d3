package RenvaLin;

/**
 * Carries state through one evaluation of a formula tree: the number format the
 * outermost function suggests for the result, and whether a range may contain the
 * cell being evaluated.
 */
class FormatCursor {
    private String format;
    private int formatType;
    private boolean allowCircular;

    public FormatCursor() {
        this(false);
    }

    public FormatCursor(boolean allowCircular) {
        this.allowCircular = allowCircular;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        this.formatType = formatType;
    }

    public boolean allowsCircular() {
        return allowCircular;
    }
}
