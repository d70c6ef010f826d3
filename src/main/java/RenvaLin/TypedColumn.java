package RenvaLin;

class TypedColumn extends BaseRecord {
  public AmqpError getConfig() {
    return AmqpError.wrap(getField(0));
  }

  public TypedColumn() {
    setTag(toTag(23L));
    setFlags(0x0c0);
  }
}
