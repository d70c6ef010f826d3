package RenvaLin;

import java.util.Hashtable;

/**
 * Rewrites the calls of functions other dialects name differently to the name the engine knows
 * them by, the arguments as they are: UCASE to UPPER, LCASE to LOWER, SUBSTR and MID to
 * SUBSTRING, CEIL to CEILING, POW to POWER, IFNULL and NVL to COALESCE.
 */
final class FunctionAliasRewriter implements FunctionRewriter {
  private static final Hashtable<String, String> ALIASES = new Hashtable<String, String>();

  static {
    ALIASES.put("UCASE", "UPPER");
    ALIASES.put("LCASE", "LOWER");
    ALIASES.put("SUBSTR", "SUBSTRING");
    ALIASES.put("MID", "SUBSTRING");
    ALIASES.put("CEIL", "CEILING");
    ALIASES.put("POW", "POWER");
    ALIASES.put("IFNULL", "COALESCE");
    ALIASES.put("NVL", "COALESCE");
  }

  @Override
  public boolean matches(Column call) {
    return call instanceof FunctionCall && !((FunctionCall) call).isWindow()
        && ALIASES.containsKey(call.getName().toUpperCase());
  }

  @Override
  public Expression2 rewrite(Column call) throws Exception {
    FunctionCall qc = (FunctionCall) call;
    String name = ALIASES.get(qc.getName().toUpperCase());
    FunctionCall r = new FunctionCall(name, qc.hasAlias() ? qc.getAlias() : null, qc.getArguments());
    r.setDistinct(qc.isDistinct());
    return r;
  }
}
