package RenvaLin;

/**
 * A LOAD FOLDER statement
 */
public class LoadFolderStatement extends Node {


    // All options specified in the WITH clause, 
    // each with its option name and value.
    private ColumnList<StatementOption> options = new ColumnList<StatementOption>();
    // Projection columns.
    private ColumnList<ColumnDef> projection = new ColumnList<ColumnDef>();
    
    // Extra options.
    private ColumnList<StatementOption> extras = new ColumnList<StatementOption>();
    
    public LoadFolderStatement(NodeContext ne) {
        super(ne);
    }
    
    public LoadFolderStatement(SqlTokenizer con, NodeContext ne) throws Exception {
        super(ne);
        // Skips the statement keyword. The INTO and WITH checks each consume a token whether or
        // not they match.
        con.next();
        if (con.next().equalsText("INTO")) {
            QualifiedName table = NameResolver2.parseTable(con, ne);
            this.tableName = table;
        }
        if (con.next().equalsText("WITH")) {
            // Skips one token after WITH before the option list.
            con.next();
            this.parseOptions(options, con);
        }
    }
    
    private void parseOptions(ColumnList<StatementOption> options, SqlTokenizer con) throws Exception {
        SqlToken token = null;
        
        // Reads name = expression pairs until no comma follows.
        while (true) {
            // Option name
            token = con.next();
            con.expect("=");
            Expression2 expr = NameResolver2.parseExpression(con, this);
            
            // Check values of pre-defined options
            if (token.text.equals("OnModified")) {
                // OnModified must evaluate to a string that is exactly APPEND or UPSERT,
                // case-sensitive.
                String optionValue = (String)expr.getValue().getValue();
                if (!optionValue.equals("APPEND") && 
                	!optionValue.equals("UPSERT")) {
                	throw con.error(
                        "Wrong value for OnModified: '" + optionValue + 
                        "'. Allowed values are "+ 
                        "UPSERT" + " and " + "APPEND");
                }
            }
            // Add this parameter
            options.add(new StatementOption(token.text, expr));
            // Parse projection stored as an option 
            // (if option is available)
            if (token.text.equals("Projection")) {
                // setProjection removes the first Projection option, which may be the one just
                // added, and adds its serialized column list.
                setProjection(parseProjection((String)expr.getValue().getValue()));
            }
            // Reject action options
            if (token.text.equals("OnSuccess") || token.text.equals("OnError") 
            		|| token.text.equals("OnSuccessFolder") 
            		|| token.text.equals("OnErrorFolder")) {
                 // The option was already added above, but the error stops parsing.
                 throw Messages.create("",
                        "Option " + token.text + " not supported yet.", new Object[]{""});
            }
            if (con.peek().equalsText(",")) {
                con.next();
            } else {
                break;
            }
        }
    }

    public void setProjection(ColumnList<ColumnDef> columns) throws Exception {
        this.projection = columns;
        // Replace any existing "projection" parameter
        for (int i = 0; i < options.size(); i++) {
            StatementOption p = options.get(i);
            if (StringUtil.equalsIgnoreCase(
                    p.getName(), "Projection")) {
                options.remove(p);
                break;
            }
        }
        // Store the projection and replace any existing projection 
        if (columns != null && columns.size() > 0) {
            FormulaValue2 value = new FormulaValue2(ValueType.STRING, ColumnSerializer.getInstance().serialize(columns));
            StatementOption param = new StatementOption("Projection", value);
            options.add(param);
        }
    }
    
    /**
     * Parse a projection string and create ColumnDefs from it.
     * @param decl the projection declaration
     * @return the parsed columns
     */
    private ColumnList<ColumnDef> parseProjection(String decl) throws Exception {
        SqlTokenizer con = new SqlTokenizer(decl);
        ColumnList<ColumnDef> projection = new ColumnList<ColumnDef>();
        SqlToken colName = null;
        SqlToken dataType = null;
        
        // Each column is three tokens: name, an unchecked separator, then type. Columns are
        // separated by commas.
        while (true) {
            // Column name and type
            colName = con.next();
            con.next();
            dataType = con.next();

            // Add to columns
            projection.add(new ColumnDef(colName.text, dataType.text));
            
            // More columns
            if (con.peek().equalsText(",")) {
                con.next();
            } else {
                break;
            }
        }
        return projection;
    }
    
    /**
     * Get the options associated with the statement.
     * @return All statement options specified by the user.
     */
    public ColumnList<StatementOption> getOptions() {
        return options;
    }

    public String getKeyword() {
        return "LOADFOLDER";
    }

    @Override
    public void accept(QueryVisitor visit) throws Exception {
        // none
    }

    @Override
    public Object clone() {
        // Built with a null context, then filled from this statement by copyFrom.
        LoadFolderStatement result = new LoadFolderStatement(null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(Node skeleton) {
        super.copyFrom(skeleton);
        LoadFolderStatement source = (LoadFolderStatement) skeleton;
        // A null list stays null in the copy.
        extras = source.extras == null ? null : (ColumnList<StatementOption>) source.extras.clone();
        projection = source.projection == null ? null : (ColumnList<ColumnDef>) source.projection.clone();
        options = source.options == null ? null : (ColumnList<StatementOption>) source.options.clone();
    }
}
