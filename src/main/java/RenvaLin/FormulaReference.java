package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A reference in an expression: a column, a cell or range, or all columns (*), with the
 * qualifiers before it (table, sheet) and the parts of its name, and the row and column it was
 * written at (-1 when not known). The kind says what it refers to: 0 a column, 1 a cell, 2 a range,
 * 3 all columns.
 */
public class FormulaReference {
  public static final int COLUMN = 0;
  public static final int CELL = 1;
  public static final int RANGE = 2;
  public static final int WILDCARD = 3;

  private int kind;
  private String name;
  private final List<Qualifier> qualifiers = new ArrayList<Qualifier>();
  private final List<Qualifier> parts = new ArrayList<Qualifier>();
  private int row = -1;
  private int column = -1;

  public int getKind() {
    return kind;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void addQualifier(Qualifier q) {
    qualifiers.add(q);
  }

  public boolean hasQualifier(int index) {
    return index >= 0 && index < qualifiers.size();
  }

  public Qualifier getQualifier(int index) {
    return qualifiers.get(index);
  }

  public void addPart(Qualifier part) {
    parts.add(part);
  }

  public int getPartCount() {
    return parts.size();
  }

  public Qualifier getPart(int index) {
    return parts.get(index);
  }

  public int getRow() {
    return row;
  }

  public int getColumn() {
    return column;
  }

  /** Where the reference was written. */
  public void setPosition(int row, int column) {
    this.row = row;
    this.column = column;
  }

  /** The reference as shown: its qualifiers and name. */
  public String getDisplayName() {
    StringBuilder sb = new StringBuilder();
    for (Qualifier q : qualifiers) {
      sb.append(q.getDisplayName()).append('.');
    }
    return sb.append(name == null ? "" : name).toString();
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
