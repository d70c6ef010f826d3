package RenvaLin;

/**
 * 提供文字的简单变换功能。<br>
 */
public class TextTransformFunction extends AbstractFunction implements Function {

	/**
	 * 对给定的文本做变换。<br>
	 * 
	 * @param str 要变换的文本。
	 * @param params 参数（未使用）。
	 * @return 变换后的文本。
	 * @throws ConfigException 当发生错误时抛出此异常。
	 */
	@Override
	public String evaluate(String str, String[] params) throws ConfigException {
		// params is ignored; only str is passed to the transform.
		return StringUtil.transform(str);
	}
}
