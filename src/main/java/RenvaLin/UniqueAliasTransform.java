package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the names of the columns of a select list unique: a name met again (in any case) takes the
 * first number that makes it new (id, id1, id2 ...). * stays as it is.
 */
final class UniqueAliasTransform extends QueryTransform {
  public UniqueAliasTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.UniqueAlias, context, errors);
  }

  @Override
  protected void transform(Formula f) {
    ColumnList<Column> columns = f.getColumns();
    List<String> names = new ArrayList<String>();
    for (Column c : columns) {
      names.add(c.getAlias().toLowerCase());
    }
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);
      String name = c.getAlias();
      if (c instanceof TableReference || names.indexOf(name.toLowerCase()) == i) {
        continue;
      }
      int n = 1;
      while (names.contains((name + n).toLowerCase())) {
        n++;
      }
      names.set(i, (name + n).toLowerCase());
      columns.set(i, ReplaceAliasTransform.withAlias(c, name + n));
    }
  }
}
