/*
 * Groups a stream of records into overlapping count-based windows, where a bucket clears after
 * size records and a new bucket opens every hop records. normalizeArgs replaces the call's first
 * column argument with a string constant before the base class sees it. bind then reads size and
 * hop as constants. nextWindow feeds each record to the current bucket, which passes it down its
 * chain of older buckets, and opens a new bucket linked to the current one when that bucket fires.
 */
package RenvaLin;

import java.util.List;

/**
 * 跳跃窗口函数
 */
class HoppingWindow extends WindowFunction
{
	private int size = 1;

	private int hop = 1;

	private int count = 0;

	/**
	 * Holds the maximum argument count given to the constructor; the public constructor uses 4.
	 */
	private int containNum = 4;

	private WindowBucket currentWindow;

	/**
	 * Accepts 1 to numArgs arguments, and the first must be a column. A column that is a function
	 * named Duration (any case) leaves the call untouched; otherwise at least two arguments are
	 * needed. Example with numArgs 4: (ts, 10, 5) becomes ('ts', 10, 5).
	 */
	private static FunctionCall normalizeArgs(FunctionCall expr, int numArgs) throws Exception
	{
		ColumnList args = expr.getArguments();
		if (args == null || args.size() > numArgs || args.size() < 1)
		{
			throw new Exception("Wrong parameters in function " + expr.getName());
		}

		Expression2 firstArg = (Expression2) args.get(0);
		if (!(firstArg instanceof Column))
		{
			throw new Exception("Wrong parameters in function " + expr.getName());
		}

		String id = ((Column) firstArg).getName();

		if (firstArg instanceof FunctionCall)
		{ // 某些情况，SQL会将firstarg解析成DURATION函数
			if (NameUtils.equalsIgnoreCase(id, "Duration"))
			{
				return expr;
			}
			else
			{
				throw new Exception("Wrong parameters in function " + expr.getName());
			}
		}

		if (args.size() < 2)
		{
			throw new Exception("Wrong parameters in function " + expr.getName());
		}
		ColumnList newArgs = new ColumnList();
		newArgs.add(new FormulaValue2(ValueType.STRING, id));
		for (int i = 1; i < numArgs && i < args.size(); i++)
		{
			newArgs.add(args.get(i));
		}

		return new FunctionCall(expr.getName(), newArgs);
	}

	public HoppingWindow(FunctionCall expr, FunctionImplementor imp) throws Exception
	{
		this(expr, imp, 4, "HoppingWindow");
	}

	protected HoppingWindow(FunctionCall expr, FunctionImplementor imp, int numArgs, String name) throws Exception
	{
		super(normalizeArgs(expr, numArgs), name, imp);

		containNum = numArgs;

	}

	@Override
	protected ColumnInfo bind(Context ctx) throws Exception
	{
		ColumnInfo ta = super.bind(ctx);
		// Parameter 1 is the window size and must be a non-null constant.
		ToggleOptions timePolicy = getParameters().get(1);
		if (!timePolicy.isConstant() || timePolicy.isNull())
		{
			throw new Exception("Wrong " + getFunctionName() + " parameter value");
		}
		else
		{
			size = (int) (timePolicy.getValue());
		}

		// if hop is missing, default hop == size
		if (getParameters().size() == 2)
		{
			this.hop = size;
		}
		else
		{
			ToggleOptions hopPolicy = getParameters().get(2);
			if (!hopPolicy.isConstant() || hopPolicy.isNull())
			{
				throw new Exception("Wrong " + getFunctionName() + " parameter value");
			}
			else
			{
				hop = (int) (hopPolicy.getValue());
			}
		}

		// Requires 1 ≤ hop ≤ size: size 10 with hop 5 passes, while hop 12 or hop 0 is rejected.
		if (size <= 0 || hop > size || hop < 1)
		{
			throw new Exception("Wrong " + getFunctionName() + " parameter value");
		}

		return ta;
	}

	/**
	 * One window in a linked chain; prior points to the next older bucket that still receives
	 * records.
	 */
	public class WindowBucket extends WindowState
	{
		private WindowBucket prior;

		private Object key;

		private int size;

		private int hop;

		private int localCount = 0;

		private boolean isFire;

		public WindowBucket(Object key, int size, int hop, WindowBucket prior)
		{
			this.key = key;
			this.size = size;
			this.hop = hop;
			// A cleared prior is not linked, so a new bucket never chains onto a finished window.
			this.prior = prior == null || prior.isCleared() ? null : prior;
		}

		//判断桶已经填充满
		private boolean isFull(Object data)
		{
			return localCount >= size;
		}

		//判断已经到达了触发条件
		private boolean shouldFire(Object data)
		{
			// isFire makes this true at most once per bucket, the first time localCount reaches
			// hop.
			boolean result = !isFire && localCount >= hop;
			if (result)
				isFire = true;
			return result;
		}

		//判断数据已经过期
		private boolean isExpired(Object data)
		{
			// Once this bucket has counted size - hop records, the link is dropped, so later
			// records stop reaching older buckets.
			return localCount >= size - hop;
		}

		// get window depth
		@Override
		public int depth()
		{
			return prior == null ? 1 : prior.depth() + 1;
		}

		// index 0 is this bucket, otherwise prior.getWindow(index - 1)
		@Override
		public Window getWindow(int index)
		{
			return index == 0 ? this : prior == null ? null : prior.getWindow(index - 1);
		}

		/**
		 * Each record counts toward this bucket and every bucket behind it. A full bucket clears
		 * itself and its chain, and the return value says whether a new bucket should open.
		 */
		public boolean add(Object data)
		{
			this.localCount++;
			if (prior != null)
				prior.add(data);
			//本桶内容已满，则清空
			if (isFull(data))
			{
				this.clear();
			}

			//如果后面有过期数据
			if (isExpired(data))
			{
				this.prior = null;
			}
			return shouldFire(data);
		}

		@Override
		public void clear()
		{
			super.clear();
			if (prior != null)
			{
				prior.clear();
			}
			prior = null;
		}
	}

	@Override
	protected Evaluator nextWindow(List<Evaluator> children, Object data) throws Exception
	{
		// Trace with size 4, hop 2: call 1 opens A without counting the record. Call 3 brings A to
		// 2 and opens B after A. Call 5 brings B to 2 and A to 4, so A clears, B drops its link,
		// and C opens after B.
		if (currentWindow == null || currentWindow.add(data))
		{
			currentWindow = new WindowBucket(null, size, hop, currentWindow);
		}
		return currentWindow;
	}

	/**
	 * No pending result is produced when input ends.
	 */
	@Override
	protected Evaluator finish(List<Evaluator> children) throws Exception
	{
		return null;
	}
}
