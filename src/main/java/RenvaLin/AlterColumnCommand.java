/*
 * Wraps a column list as an ALTER_COLUMN command with all three flags off.
 */
package RenvaLin;

public final class AlterColumnCommand extends ColumnCommand {
	public AlterColumnCommand(ColumnList<ColumnDef> columns) {
		super(CommandType.ALTER_COLUMN, columns, false, false, false);
	}
}
