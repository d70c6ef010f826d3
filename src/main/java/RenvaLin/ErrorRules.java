package RenvaLin;

import java.util.ArrayList;

/**
 * Where a service puts its error message and code in a response body (errormessagepath,
 * errorcodepath), and the service error codes that mean "try again later".
 */
public class ErrorRules {
  private final ArrayList<String> messagePaths = new ArrayList<String>();
  private final ArrayList<String> codePaths = new ArrayList<String>();
  private final ArrayList<String> retryCodes = new ArrayList<String>();

  public ErrorRules() {
    messagePaths.add("/json/error/message");
    messagePaths.add("/json/error_description");
    messagePaths.add("/json/message");
    messagePaths.add("/xml/Error/Message");
    codePaths.add("/json/error/code");
    codePaths.add("/json/error");
    codePaths.add("/json/code");
    codePaths.add("/xml/Error/Code");
    String[] retry = { "SlowDown", "ServiceUnavailable", "InternalError", "RequestTimeout", "ServerBusy",
        "OperationTimedOut", "TooManyRequests", "rateLimitExceeded", "userRateLimitExceeded", "backendError",
        "activityLimitReached", "too_many_requests" };
    for (String r : retry) {
      retryCodes.add(r);
    }
  }

  /** Takes the paths and retry codes set on the request (errormessagepath, errorcodepath, retrycodes) first. */
  public void load(AttributeReader settings) {
    for (int i = settings.count("errormessagepath") - 1; i >= 0; i--) {
      messagePaths.add(0, settings.get("errormessagepath", i));
    }
    for (int i = settings.count("errorcodepath") - 1; i >= 0; i--) {
      codePaths.add(0, settings.get("errorcodepath", i));
    }
    String extra = settings.get("retrycodes");
    if (!StringUtil.isEmpty(extra)) {
      for (String code : StringUtil.split(extra, true, ",", true)) {
        retryCodes.add(code);
      }
    }
  }

  public ArrayList<String> getMessagePaths() {
    return messagePaths;
  }

  public ArrayList<String> getCodePaths() {
    return codePaths;
  }

  public boolean isRetryCode(String code) {
    for (String r : retryCodes) {
      if (r.equalsIgnoreCase(code)) {
        return true;
      }
    }
    return false;
  }
}
