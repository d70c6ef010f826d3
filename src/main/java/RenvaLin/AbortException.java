package RenvaLin;

import java.io.IOException;

/** A transfer stopped on purpose (cancelled); it is not retried. */
public class AbortException extends IOException {
  public AbortException(String message) {
    super(message);
  }
}
