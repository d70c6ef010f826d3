package RenvaLin;

/**
 * The caster of a pair of types no special caster is needed for: the value as the Java type of the
 * requested SQL type, with the engine's converter; a value that does not convert is an error.
 * (DefaultHandler gives the defaults of columns.)
 */
class DefaultHandler2 implements ValueCaster {
  private final Converter converter = new Converter();

  @Override
  public Object cast(Object value, CastContext context) throws Exception {
    if (value == null) {
      return null;
    }
    int type = context.getTargetType();
    Object v = converter.convert(value, type, -1, null);
    if ((ScalarExpression.isNumeric(type) && !(v instanceof Number))
        || (ScalarExpression.isDate(type) && !(v instanceof java.util.Date))) {
      throw new ProviderException("Cast", Messages.format("Conversion failed when converting the value {0} to data type {1}.",
          value, TypeResolver.toTypeName(type)));
    }
    return v;
  }
}
