/*
 * Parses a FROM clause. The constructor requires the FROM keyword, then reads table references
 * with TableReferenceParser, one per comma-separated item, into items, and calls finish once no
 * comma follows. clone copies the text and positions but shares the same items list, so a change
 * made through either clause shows in both.
 */
package RenvaLin;

final class FromClause extends SqlClause2 {
    public FromClause() {
    }

    public FromClause(SqlTokenizer connectionInfo) throws Exception {
        super(connectionInfo);
        connectionInfo.expect("FROM");
        TableReferenceParser parser = new TableReferenceParser(connectionInfo);
        while (true) {
            parser.parse();
            this.items.add(parser.getResult());
            if (connectionInfo.peek().equalsText(",")) {
                connectionInfo.next();
            } else {
                finish(connectionInfo);
                return;
            }
        }
    }

    @Override
    public Object clone() {
        FromClause fromClause = new FromClause();
        fromClause.items = this.items;
        fromClause.text = this.text;
        fromClause.start = this.start;
        fromClause.end = this.end;
        return fromClause;
    }
}
