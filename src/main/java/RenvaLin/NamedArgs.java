package RenvaLin;

/**
 * 包含一个名字和一些参数。
 */
class NamedArgs {
	/**
	 * 命名参数的名字。<br>
	 */
	public String name;

	/**
	 * 命名参数的参数个数。<br>
	 */
	public int count;

	/**
	 * 命名参数的具体参数。<br>
	 */
	public String[] args;

	/**
	 * <code>NamedArgs</code> 的构造。<br>
	 * @param name 命名名字。
	 * @param args 命名参数。
	 */
	NamedArgs(String name, String[] args) {
		this.name = "";
		count = 0;
		this.args = new String[0];
		this.name = name;
		// count is taken once from args.length; a null args array throws NullPointerException
		// here.
		count = args.length;
		this.args = args;
	}
}
