package RenvaLin;

/**
 * What a ValueCaster converts between: the java.sql.Types code of the value and the code requested.
 */
class CastContext {
    private final int sourceType;
    private final int targetType;

    public CastContext(int sourceType, int targetType) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getTargetType() {
        return targetType;
    }
}
