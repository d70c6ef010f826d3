/*
 * Builds a task that has no source of its own and describes its columns; each row it makes wraps
 * the inherited source and those columns.
 */
package RenvaLin;

final class ChainedTask extends BaseTask
{
	public ChainedTask(ColumnInfo[] columns)
	{
		super(null, columns);
	}

	@Override
	public void initialize()
	{}

	@Override
	public EvalRow createRow() throws Exception
	{
		return new DefaultOutcome(source, null, this.columns);
	}
}
