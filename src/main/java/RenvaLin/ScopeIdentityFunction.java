package RenvaLin;

import java.sql.Types;

/**
 * SCOPE_IDENTITY() and LAST_INSERT_ID(): the RowId of the last row the connection's last INSERT,
 * UPDATE or DELETE changed (its last result), NULL when there is none.
 */
class ScopeIdentityFunction extends BaseSqlFunction {
  public ScopeIdentityFunction() {
    super("SCOPE_IDENTITY", Types.VARCHAR, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (!(ctx instanceof EvalContext) || ((EvalContext) ctx).getDatabase() == null) {
      return null;
    }
    java.util.List<AttributeReader> last = ((EvalContext) ctx).getDatabase().getResultStore().getRows("LastResultInfo");
    return last.isEmpty() ? null : last.get(last.size() - 1).get("RowId");
  }

  @Override
  public boolean isVolatile() {
    return true;
  }
}
