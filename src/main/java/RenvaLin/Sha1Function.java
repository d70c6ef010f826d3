package RenvaLin;

/**
 *
 * 使用 SHA-1 将字符串加密返回加密后的字符串。<br>
 */
public class Sha1Function extends DigestFunction implements Function {

	/**
	 * 返回给定字符串的 SHA-1 值。<br>
	 *
	 * @param str 要转换的字符串
	 * @param param 参数
	 * @return 字符串 sha1 加密后的加密串数据。
	 * @throws ConfigException 配置异常
	 */
	@Override
	public String evaluate(String str, String[] param) throws ProviderException {
		// "SHA-1" is the standard algorithm name passed to digest.
		return digest(str, param, "SHA-1");
	}
}
