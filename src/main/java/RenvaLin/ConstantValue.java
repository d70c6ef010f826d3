/*
 * Predicate that always reports itself constant and evaluates to the string it was built with,
 * whatever context and row are passed.
 */
package RenvaLin;

final class ConstantValue extends Predicate {
    private final String value;

    public ConstantValue(String value) {
      this.value = value;
    }

    @Override
    public boolean isConstant() throws Exception {
      return true;
    }

    @Override
    public Object evaluate(AttributeContainer context, EvalRow row) throws Exception {
      return value;
    }

    @Override
    public TypeInfo resolveType(AttributeContainer c) throws Exception {
      return null;
    }
  }
