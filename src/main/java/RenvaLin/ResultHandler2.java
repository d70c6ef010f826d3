package RenvaLin;

import java.util.ArrayList;

/** A step that runs in a request context, is told when the request finishes, and may take option records. */
public interface ResultHandler2 {
  void execute(Connection2 context) throws ConfigException;

  void finish(Connection2 context) throws ConfigException;

  void setOptions(ArrayList<AttributeReader> values);
}
