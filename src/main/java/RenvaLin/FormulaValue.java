package RenvaLin;

/**
 * 公式值的基类。
 */
public class FormulaValue implements Cloneable {

    /**
     * 预定义的公式值。
     */
    public static final FormulaValue DEFAULT_VALUE = new FormulaValue(null);

    /**
     * 预定义的公式值。
     */
    public static final FormulaValue EMPTY_VALUE = new FormulaValue(null);

    /**
     * 预定义的公式值。
     */
    public static final FormulaValue ZERO_VALUE = new FormulaValue(null) {
        // 省略的函数参数（如 IF(A1,,1) 的第二个参数）：文本为空，复制时共用同一个对象
        @Override
        public String getText (final int row, final int col, final int book) {
            return "";
        }

        @Override
        protected Object clone () {
            return this;
        }
    };

    /**
     * 哨兵对象。
     */
    public static final Object SENTINEL = new Object();

    /**
     * 所处的电子表格。
     */
    protected SpreadSheet context;

    /**
     * 构造函数
     * @param context 指定所处的电子表格
     */
    protected FormulaValue (SpreadSheet context) {
        // context may be null; every predefined constant passes null.
        this.context = context;
    }

    /**
     * 对于给定工作簿中指定的行列位置，返回对应的公式值
     * @param row   指定行数
     * @param col   指定列数
     * @param book  指定工作簿序号
     * @return  该行列上的实际值
     */
    public Object evaluate (final int row, final int col, final int book) {
        // A fresh FormatCursor is made per call; subclasses that can evaluate override
        // evaluateWith, otherwise this throws UnsupportedFormulaException.
        return evaluateWith( row, col, book, new FormatCursor() );
    }

    /**
     * 对于给定工作簿中指定的行列位置，使用给定的游标来计算对应的公式值
     * 默认不支持。
     * @param row   指定行数
     * @param col   指定列数
     * @param book  指定工作簿序号
     * @param type  指定的游标
     * @return  该行列上的实际值
     */
    protected Object evaluateWith (final int row, final int col,
                                   final int book, final FormatCursor type) {
        // DEFAULT_VALUE and EMPTY_VALUE are plain FormulaValue objects, so evaluating either
        // always ends here with an exception.
        throw new UnsupportedFormulaException();
    }

    /**
     * 根据指定的行列所在的工作簿上下文，返回该单元格的字符串类型值
     * 默认不支持。
     * @param row   指定行数
     * @param col   指定列数
     * @param book  指定工作簿序号
     * @return  该单元格最终显示的内容
     */
    public String getText (final int row, final int col, final int book) {
        // Among the predefined constants only ZERO_VALUE overrides this to return text.
        throw new UnsupportedFormulaException();
    }

    /**
     * 默认返回当前对象本身。
     * @param row   指定行数
     * @param col   指定列数
     * @param column_span 第三个位置参数
     * @return  当前对象
     */
    public FormulaValue resolve (int row, int col, int column_span) {
        // The base value does not depend on position, so the same object is returned.
        return this;
    }

    /**
     * 默认不做任何处理。
     * @param cell 单元格
     */
    public void onEnter (SpreadSheet.Cell cell) {
    }

    /**
     * 默认不做任何处理。
     * @param cell 单元格
     */
    public void onLeave (SpreadSheet.Cell cell) {
    }

    /**
     * 复制该公式值
     * @return  新拷贝的对象
     * @throws CloneNotSupportedException   抛出异常
     */
    @Override
    protected Object clone () throws CloneNotSupportedException {
        // 默认不支持
        throw new UnsupportedFormulaException();
    }

    /**
     * 默认不做任何处理。
     * @throws FormulaParseException    在有误时抛出参数解析异常
     */
    public void validate () throws FormulaParseException {
    }

}
