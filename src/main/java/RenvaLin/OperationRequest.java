package RenvaLin;

/** One operation of the WebHDFS REST API, and for a download the session state its data goes to. */
public class OperationRequest {
  private final FileSystemOperations.Operation operation;
  private final StorageContext target;

  public OperationRequest(FileSystemOperations.Operation operation) {
    this(operation, null);
  }

  public OperationRequest(FileSystemOperations.Operation operation, StorageContext target) {
    this.operation = operation;
    this.target = target;
  }

  public FileSystemOperations.Operation getOperation() {
    return operation;
  }

  public StorageContext getTarget() {
    return target;
  }
}
