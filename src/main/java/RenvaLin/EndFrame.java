package RenvaLin;

class EndFrame extends BaseRecord {
  public AmqpError getError() {
    return AmqpError.wrap(getField(0));
  }

  public EndFrame() {
    setTag(toTag(23L));
    setFormatCode(LIST8);
  }
}
