package RenvaLin;

/**
 * The state of a transaction a query handler began: its id, the command that began it and
 * whether it has ended (committed or rolled back).
 */
class TransactionState {
  private final String transactionId;
  private final String command;
  private boolean ended;

  public TransactionState(String transactionId, String command) {
    this.transactionId = transactionId;
    this.command = command;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public String getCommand() {
    return command;
  }

  public boolean isEnded() {
    return ended;
  }

  public void end() {
    ended = true;
  }
}
