package RenvaLin;

import java.util.Vector;

/** What a schema alteration did: the statements it ran. */
public class AlterResult {
  public final Vector<String> statements = new Vector<String>();

  public int getCount() {
    return statements.size();
  }
}
