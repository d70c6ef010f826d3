package RenvaLin;

/**
 * Defines a CREATE DATABASE statement.
 */
final class CreateDatabaseStatement extends Node {
	/**
	 * New database name.
	 */
	private String databaseName;
	/**
	 * True if this create is IF NOT EXISTS.
	 */
	private boolean ifNotExists = false;
	// options applied to the database
	private ColumnList<KeyValuePair> options = new ColumnList<KeyValuePair>();

	/**
	 * Creates create database statement.
	 */
	public CreateDatabaseStatement() {
		super(null);
	}

	/**
	 * Parses CREATE DATABASE command.
	 * 
	 * <pre>
	 * CREATE DATABASE [IF NOT EXISTS] name
	 *   [name = value [, name = value]*]
	 * </pre>
	 * 
	 * @param info
	 *            Token source.
	 * @throws Exception
	 */
	public CreateDatabaseStatement(SqlTokenizer info) throws Exception {
		super(null);
		SqlToken curToken, nextToken;
		KeyValuePair col;

		info.expect("DATABASE");
		if (info.peek().equalsText("IF")) {
			info.next();
			info.expect("NOT");
			info.expect("EXISTS");
			this.ifNotExists = true;
		}
		curToken = info.next();
		if (curToken.isEmpty())
			throw info.error(Messages
					.format("Unknown token {0} encountered during parsing at position {1}",
							new Object[] { curToken.text, Integer.valueOf(info.position()) }));
		this.databaseName = curToken.text;
		while (true) {
			curToken = info.next();
			if (curToken.isEmpty())
				break;
			info.expect("=");
			nextToken = info.next();
			col = new KeyValuePair();
			if (StringUtil.equalsIgnoreCase("DRIVER", curToken.text)) {
				col.key = "DRIVER";
				col.value = nextToken.text;
			} else if (StringUtil.equalsIgnoreCase("DBURL", curToken.text)) {
				col.key = "DBURL";
				col.value = nextToken.text;
			} else if (StringUtil.equalsIgnoreCase("VERSION", curToken.text)) {
				col.key = "VERSION";
				col.value = nextToken.text;
			} else {
				col.key = curToken.text;
				col.value = nextToken.text;
			}
			this.options.add(col);
			if (!info.peek().equalsText(","))
				break;
			// consume the separator
			info.next();
		}
	}

	/**
	 * Returns the number of options.
	 * 
	 * @return Count.
	 */
	public int getOptionCount() {
		return this.options.size();
	}

	/**
	 * Returns the specified option.
	 * 
	 * @param index
	 *            Offset.
	 * @return KeyValuePair value.
	 */
	public KeyValuePair getOption(int index) {
		return this.options.get(index);
	}

	/**
	 * Returns the database name.
	 * 
	 * @return string.
	 */
	public String getName() {
		return this.databaseName;
	}

	/**
	 * Returns true if ifnotexists.
	 * 
	 * @return boolean.
	 */
	public boolean isIfNotExists() {
		return this.ifNotExists;
	}

	/**
	 * Does nothing for this statement.
	 * 
	 * @param context
	 *            Database context.
	 */
	@Override
	public void accept(QueryVisitor context) throws Exception {
	}

	@Override
	public Object clone() {
		CreateDatabaseStatement node = new CreateDatabaseStatement();
		node.databaseName = this.databaseName;
		node.ifNotExists = this.ifNotExists;
		node.options = (ColumnList<KeyValuePair>) this.options.clone();
		return node;
	}

}
