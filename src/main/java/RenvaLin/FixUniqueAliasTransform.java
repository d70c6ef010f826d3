package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the names the tables of FROM are known by so that each is unique: a table met again
 * without an alias (FROM t JOIN t ON ...) is given one (t1, t2 ...). A column qualified by the
 * table's name keeps naming its first occurrence.
 */
final class FixUniqueAliasTransform extends QueryTransform {
  public FixUniqueAliasTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.FixUniqueAlias, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    List<String> names = new ArrayList<String>();
    ColumnList<QualifiedName> tables = f.getOperands();
    for (int i = 0; i < tables.size(); i++) {
      QualifiedName prev = null;
      for (QualifiedName n = tables.get(i); n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        String name = SelectStatement.alias(n).toLowerCase();
        if (names.contains(name) && !n.hasAlias()) {
          int k = 1;
          while (names.contains(name + k)) {
            k++;
          }
          QualifiedName r = new QualifiedName(n.getCatalog(), n.getSchema(), n.getTable(), n.getTable() + k);
          r.setQuery(n.getQuery());
          r.setJoin(n.getJoin());
          if (prev == null) {
            tables.set(i, r);
          } else {
            JoinSpec j = new JoinSpec(prev.getJoin().getType(), r, prev.getJoin().getCondition());
            j.setJoinId(prev.getJoin().getJoinId());
            prev.setJoin(j);
          }
          n = r;
          name = name + k;
        }
        names.add(name);
        prev = n;
      }
    }
    f.setOperands(tables);
  }
}
