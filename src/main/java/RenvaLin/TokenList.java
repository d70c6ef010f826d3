package RenvaLin;

import java.util.Vector;

/**
 * Page tokens (rows@next) kept in a statement's state store, to fetch after
 * the current ones.
 */
class TokenList {
  private final Vector<String> tokens = new Vector<String>();

  public void add(String token) {
    if (!StringUtil.isEmpty(token)) {
      tokens.add(token);
    }
  }

  public String[] getTokens() {
    return tokens.toArray(new String[0]);
  }
}
