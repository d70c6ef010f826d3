package RenvaLin;

/**
 * 小写的扩展外部函数。<br>
 * 格式：lower(string)。<br>
 */
public class LowerFunction2 extends ScalarFunction implements Function {

	/**
	 * 将一个字符串的大写字母都转换成小写。<br>
	 * 
	 * @param params 参数，只能有一个，为要转换的字符串。
	 * @return 转换后的字符串，参数为 null 时返回 null。
	 * @throws ConfigException 参数个数不为1。
	 */
	@Override
	public String evaluate(String[] params) throws ProviderException {
		if (params.length != 1) {
			throw ExceptionMessages.newException("lower", "You must set one parameter.", new Object[0]);
		}
		if (params[0] == null){
			return null;
		}
		// toLowerCase() without a Locale follows the platform default locale, so some letters
		// depend on that setting.
		return params[0].toLowerCase();
	}

}
