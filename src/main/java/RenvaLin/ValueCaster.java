package RenvaLin;

/**
 * Converts a value of one SQL type to another (HandlerSelector picks the caster for a pair of types).
 */
interface ValueCaster {
    /**
     * @return the value converted; null for null
     * @throws Exception when the value can't be converted
     */
    Object cast(Object value, CastContext context) throws Exception;
}
