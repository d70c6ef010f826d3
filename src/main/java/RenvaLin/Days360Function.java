package RenvaLin;

import java.util.Date;

/**
* 表示一个 DAYS360处理函数。<br>
*/
class Days360Function extends ContextFreeFunction {
	/**
	 * 判断给定的参数个数是否为2。<br>
	 * @param numArgs 传递进来的参数个数。
	 * @return <code>true</code> 满足，参数个数的要求。
	 *         <code>false</code> 不满足，参数个数的要求。
	 */
	@Override
	public boolean acceptsArgCount(int numArgs) {
		return numArgs == 2;
	}

	/**
	 * 按每年360天返回给定的两个时间之间的天数。
	 *
	 * @param evalArgs 参数：
	 *          - evalArgs[0] - 开始日期
	 *          - evalArgs[1] - 结束日期
	 *          - evalArgs[2] - 计算方法（可选）
	 * @param is1904 日期是否以1904年为起点
	 * @return 两个时间之间的天数，或错误值。
	 */
	@Override
	public Object evaluate(Object[] evalArgs, boolean is1904) {
		// 创建两个日期的变量
		Date[] date0 = { new Date() };
		Date[] date1 = { new Date() };

		// 确保两个参数是日期型
		if (!SpreadsheetUtils.convertToDate(evalArgs[0], date0, is1904, true)
				|| !SpreadsheetUtils.convertToDate(evalArgs[1], date1, is1904,
						true)) {
			return ErrorValues.VALUE_ERROR;
		}

		// Without a third argument the US method below is used.
		boolean[] arrayMethod = new boolean[] { false };
		// 若有第三个参数确认其为布尔型
		if ((evalArgs.length > 2)
				&& !SpreadsheetUtils.convertToBoolean(evalArgs[2],
						arrayMethod, is1904)) {
			return ErrorValues.VALUE_ERROR;
		}

		// 获得天数，月份及年份并进行适当的调整
		DateUtil cal = DateUtil.INSTANCE;
		// Each date's fields are read right after its copyDate call, because the next copyDate
		// overwrites the state of the single DateUtil instance.
		cal.copyDate(date0[0]);
		int day0 = cal.getDayOfMonth();
		int month0 = cal.getMonth();
		int year0 = cal.getYear();
		cal.copyDate(date1[0]);
		int day1 = cal.getDayOfMonth();
		int month1 = cal.getMonth();
		int year1 = cal.getYear();

		if (arrayMethod[0]) {
			// 欧洲方法
			if (day1 == 31) {
				day1 = 30;
			}
			if (day0 == 31) {
				day0 = 30;
			}
		} else {
			// 美国方法
			if (day0 == 31) {
				day0 = 30;
			}
			// Example, US method: from the 15th of month 1 to the 31st of month 3, day1 becomes 1
			// of month 4, so (4 - 1) * 30 + (1 - 15) = 76; the European method gives 75.
			if (day1 == 31) {
				if (day0 < 30) {
					day1 = 1;
					if (++month1 > 12) { // 跨年则进入下一年的1月
						month1 = 1;
						year1++;
					}
				} else {
					day1 = 30;
				}
			}
		}

		// The result is negative when the end date precedes the start date.
		return new Double(((year1 - year0) * 12 + month1 - month0) * 30
				+ (day1 - day0));
	}

	/**
	 * 获取函数的参数个数的最大值，即最小数量+可选数量。
	 * @return 参数个数的最大值。
	 */
	@Override
	public int getMaxArgs() {
		return MIN_ARG_COUNT + NUM_OPTIONAL_ARGS;
	}

	/**
	 * 获取函数的参数个数的最小值。
	 * @return 参数个数的最小值。
	 */
	@Override
	public int getMinArgs() {
		return MIN_ARG_COUNT;
	}

	/**
	 * 返回函数名称。<br>
	 * @return 函数名称。
	 */
	@Override
	public String getName() {
		return "DAYS360";
	}

	/** 需要的参数最小数量。 */
	private static final int MIN_ARG_COUNT = 2;

	/** 可选参数的数量。 */
	private static final int NUM_OPTIONAL_ARGS = 1;
}
