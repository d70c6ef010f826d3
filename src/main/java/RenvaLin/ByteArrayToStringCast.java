/*
 * Casts a byte array to a string: null passes through, a byte array becomes "0x" followed by its
 * uppercased hex, and any other type is rejected.
 */
package RenvaLin;

class ByteArrayToStringCast
implements ValueCaster {
    ByteArrayToStringCast() {
    }

    @Override
    public Object cast(Object value, CastContext context) throws Exception {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            try {
                return "0x" + StringUtil2.toHex((byte[]) value).toUpperCase();
            } catch (Exception e) {
                // A failure while building the hex text is rethrown under the same tag, keeping
                // only its message.
                throw new ProviderException("NumberValueCast", e.getMessage());
            }
        }
        throw new ProviderException("NumberValueCast", "Could not cast the value to string with \"" + value.getClass().getName() + "\".");
    }
}
