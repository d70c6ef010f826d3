/*
 * Reads one named sheet of an OpenXml workbook into the connection's output. execute checks the
 * format and the "sheet" property, opens and loads the workbook, and then takes one of two paths.
 * If any property key starts with "map:", fillMappedColumns copies each mapped range's cells into
 * an output named after the key suffix. Otherwise fillRows walks the sheet cell by cell, flushing
 * one record per sheet row under the count, limit and rows@next paging properties. The workbook is
 * released in finally unless Workbooks.isOpen still reports its handle.
 */
package RenvaLin;

import java.util.Vector;

public class ExcelSheetQuery extends ExcelFileExtensions implements LicenseTask {

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(Connection2 conn) throws ProviderException {
        Vector mapColumns = null;
        // The format is checked before any property is read, so the sheet check below is never
        // reached for other versions.
        if(!ExcelFileExtensions.isOpenXml(conn)){
            throw JapaneseMessages.createError("QueryException", "This Excel file version is not supported.", new Object[0]);
        }
        /////////////////////////////////////////////////////////////////////////
        //  Parse options and filters
        /////////////////////////////////////////////////////////////////////////
        String sheet = conn.getProperty("sheet");
        // A missing or empty sheet name fails before the workbook is opened.
        if(StringUtil.isEmpty(sheet)){
            throw JapaneseMessages.createError("QueryException", "You must specify a sheet", new Object[0]);
        }
        ExcelOptions opts = createOptions(conn);
        Workbook pkg = null;
        /////////////////////////////////////////////////////////////////////////
        //  Use this function to filter rows, and stop at 'limit' results, but
        //  otherwise return all columns
        /////////////////////////////////////////////////////////////////////////
        try{
            pkg = Workbooks.open(opts, false);
            // The workbook is loaded before openSheet looks up the sheet by name.
            pkg.load();
            Sheet exRes = openSheet(pkg, sheet);
            // The presence of any "map:" key alone decides the mode; in mapped mode the paging
            // properties used by fillRows are not read.
            mapColumns = getMapParameters(conn);
            if(mapColumns.size() > 0){
                fillMappedColumns(conn, pkg, exRes, mapColumns);
            }else{
                fillRows(conn, exRes);
            }
        }finally{
            //////////////////////////////////////////////////////////////////////////////
            // if using a cached file object, do not close the package after using it
            //////////////////////////////////////////////////////////////////////////////
            if(pkg != null && !Workbooks.isOpen(opts.handle)){
                pkg.release();
            }
        }
    }

    /**
     * Returns the full keys with their prefix, for example "map:total", in the order given by
     * keys(); an empty vector sends execute to fillRows.
     */
    private Vector getMapParameters(Connection2 conn){
        AttributeReader opts = conn.getProperties();
        String[] keys = opts.keys();
        Vector retVal = new Vector();
        for(int ii=0; ii<keys.length; ii++){
            if( keys[ii].startsWith("map:") ) retVal.add(keys[ii]);
        }
        return retVal;
    }

    private void fillMappedColumns(Connection2 conn, Workbook pkg, Sheet exResult, Vector map) throws ProviderException{
        /////////////////////////////////////////////////////////////////////
        // Loop through the map parameters
        /////////////////////////////////////////////////////////////////////
        for(int ii=0; ii<map.size(); ii++ ){
            // The property value is the sheet reference, and the key minus its prefix names the
            // output, so "map:total" writes to "total".
            String parName = (String)map.get(ii);
            String sheetRef = conn.getProperty(parName);
            String mappedName = parName.substring( "map:".length() );
            // A mapping whose value is empty is skipped and contributes no values.
            if( !StringUtil.isEmpty(sheetRef) ){
                /////////////////////////////////////////////////////////////////
                // If it isn't a range reference, resolve it as a
                // named reference
                /////////////////////////////////////////////////////////////////
                if( sheetRef.indexOf(":") < 0 ){
                    sheetRef = resolveSheetReference(sheetRef, pkg);
                }
                // The sheet is narrowed to this reference before the cursor is taken and rewound,
                // so the bounds below describe only the mapped range.
                exResult.setRange(sheetRef);
                RowCursor itor = exResult.getCursor();
                exResult.rewind();
                if( !itor.bounds.isEmpty() ){
                    int rsIndex = 0;
                    // Rows are the outer loop and columns the inner one, so bounds of two rows by
                    // two columns write indexes 0 and 1 for the first row and 2 and 3 for the
                    // second.
                    for( int row=itor.bounds.firstRow; row <= itor.bounds.lastRow; row++ ){
                        itor.setRow(row);
                        for( int col=itor.bounds.firstColumn; col <= itor.bounds.lastColumn; col++ ){
                            itor.setCol(col);
                            String field = itor.getField(null);
                            conn.setValue(mappedName, field, rsIndex);
                            rsIndex++;
                        }
                    }
                }
            }
        }
        // There is one flush after all mappings, so every mapped value ends up in a single record
        // rather than one record per cell.
        conn.flush();
    }

    private void fillRows(Connection2 conn, Sheet exResult) throws ProviderException{
        boolean enableSelect = false;
        int fieldCount, rsIndex, maxCount, limit, startRow;
        RowCursor itor;
        String value;
        String criteria;
        String orderBy;
        //////////////////////////////////////////////////////////////////////////
        //parse and filter the result set
        //////////////////////////////////////////////////////////////////////////
        maxCount = StringUtil.toInt(conn.getProperty("count"), 100);
        limit = StringUtil.toInt(conn.getProperty("limit"), Integer.MAX_VALUE);
        startRow = StringUtil.toInt(conn.getProperty("rows@next"), -1);
        criteria = conn.getProperty("criteria");
        orderBy = conn.getProperty("orderby");
        boolean showEmptyRows = StringUtil.toBoolean( conn.getProperty("ShowEmptyRows"), false);
        /////////////////////////////////////////////////////////////////////
        // Allow someone to override the limit when using SQL
        /////////////////////////////////////////////////////////////////////
        if( !StringUtil.isEmpty(criteria) || !StringUtil.isEmpty(orderBy) ){
            // When criteria or orderby is present, a true SupportEnhancedSQL discards the limit
            // property; a false one makes the query fail.
            enableSelect = StringUtil.toBoolean( conn.getProperty("SupportEnhancedSQL"), false);
            if( enableSelect ){
                limit = Integer.MAX_VALUE;
            }else{
                throw JapaneseMessages.createError("QueryException", "Enable SupportEnhancedSQL to support queries.", new Object[0]);
            }
        }
        String[] cols;
        String[] colTypes;
        // Names and types come either from column detection on the sheet cells or from the
        // semicolon-separated internalcolumns and columntypes lists, such as "A;B;C"; both arrays
        // are indexed by column offset.
        if( StringUtil.isEmpty( conn.getProperty("internalcolumns")) ){
            Vector cols_ = getColumns(conn, exResult.getCells());
            fieldCount = cols_.size();
            cols = new String[fieldCount];
            colTypes = new String[fieldCount];
            for( int ii=0; ii<cols_.size(); ii++ ){
                cols[ii] = ((ColumnDef)cols_.get(ii)).name;
                colTypes[ii] = ((ColumnDef)cols_.get(ii)).dataType;
            }
        }else{
            cols = StringUtil.split(conn.getProperty("internalcolumns"), ";");
            colTypes = StringUtil.split(conn.getProperty("columntypes"), ";");
        }
        // rtfCols is read at the same index as cols, and a null entry means that column has no
        // rich-text output.
        String[] rtfCols = mapValues(cols, conn.getProperty("rtfcolumns"), conn.getProperty("rtfmappingcolumns"));
        exResult.rewind();
        itor = exResult.getCursor();
        //////////////////////////////////////////////////////////////////////////
        //Skip to the requested start row
        //////////////////////////////////////////////////////////////////////////
        rsIndex = 0;
        int colCnt = 0;
        // Skipped rows count toward limit: with firstRow 2 and rows@next 12, colCnt starts at 10,
        // so a limit of 15 leaves room for 5 more records.
        if(startRow>0){
            colCnt += startRow - itor.bounds.firstRow;
            itor.setRow(startRow);
        }
        //////////////////////////////////////////////////////////////////////////
        // counters are updated when the iterator moves to a new row
        //////////////////////////////////////////////////////////////////////////
        boolean allEmpty = true;
        // lastRow is the row whose cells are being collected; when the cursor reports a different
        // row, that row's values are complete.
        int lastRow = itor.getRow(); // for tracking empty rows
        do{
            if( lastRow != itor.getRow() ){//found a new record
                // The page size or limit is checked only when a new row starts, so the current row
                // is never cut off partway.
                if(rsIndex == maxCount || colCnt >= limit) break;
                if(allEmpty){//an empty record is skipped
                    // With lastRow 5 empty and the cursor now on 8, this emits rowid-only records
                    // for rows 5, 6 and 7, stopping early if the page or the limit fills.
                    if( lastRow < itor.getRow() && showEmptyRows ){// start adding empty rows
                        do{
                            conn.setValue("rowid", increment(lastRow) +""); // save empty row
                            conn.flush();//finish empty record
                            lastRow++;
                            rsIndex++;
                            colCnt++;
                        }while( lastRow != itor.getRow() && rsIndex != maxCount && colCnt < limit);
                    }else{
                        lastRow = itor.getRow();
                    }
                }else{//finish a new Record
                    // The finished row gets its rowid from increment(lastRow) before lastRow moves
                    // on to the cursor's row.
                    allEmpty = true;
                    rsIndex++;
                    colCnt++;
                    conn.setValue("rowid", increment(lastRow)+"");
                    lastRow = itor.getRow();
                    // The page is full but the limit is not reached, so the current row is stored
                    // as the resume point that rows@next reads on the following call.
                    if(rsIndex == maxCount && limit > colCnt){//update the next pointer if needed
                        conn.setValue("rows@next", (itor.getRow())+"");
                        //for GUI use
                        conn.setValue("nextrow", (itor.getRow())+"");
                    }
                    conn.flush();//finish the last record
                }//end finish
            }
            // The column offset from the first column indexes cols, colTypes and rtfCols.
            int colIdx = itor.getCol() - itor.bounds.firstColumn;
            if(rtfCols[colIdx] == null){
                value = itor.getField(colTypes[colIdx]);
            }else{
                //if the rtf column name is identical to the normal column
                //name, then use the rtf data as the normal column data
                if(StringUtil.equalsIgnoreCase(rtfCols[colIdx], cols[colIdx])){
                    value = itor.getRichText();
                }else{
                    // The rich text goes to its own output column, while the normal column keeps
                    // the typed field value.
                    conn.setValue(rtfCols[colIdx], itor.getRichText());
                    value = itor.getField(colTypes[colIdx]);
                }
            }
            // Once any value in the row is non-empty, allEmpty stays false until the row is
            // finished.
            if(allEmpty) allEmpty = StringUtil.isEmpty(value);//check all is empty
            // Values accumulate in the pending record and are emitted only when the next flush
            // finishes the row.
            conn.setValue(cols[colIdx], value);
        }while(itor.next());
        /////////////////////////////////////////////////////////////////
        // take the orphaned row
        /////////////////////////////////////////////////////////////////
        if(!allEmpty && lastRow != itor.getRow()&&rsIndex < maxCount && colCnt < limit){
            rsIndex++;
            colCnt++;
            conn.setValue("rowid", increment(lastRow)+"");
            if(rsIndex == maxCount && limit > colCnt){
                conn.setValue("rows@next", (itor.getRow())+"");
                //For GUI use
                conn.setValue("nextrow", (itor.getRow())+"");
            }
            conn.flush();
        }
    }

    /**
     * Resolves a defined name through the workbook. A result with "!" after its first character
     * loses the sheet prefix and all "$" signs, so "Sheet1!$A$1:$B$4" becomes "A1:B4". An
     * unresolved name or a result without a sheet prefix returns the input unchanged.
     */
    protected String resolveSheetReference(String sheetRef, Workbook pkg) throws ProviderException{
        String tableRef = pkg.resolveName(sheetRef);
        if( !StringUtil.isEmpty(tableRef) ){
            int dx = tableRef.indexOf("!");
            if( dx > 0 ){
                tableRef = tableRef.substring(dx + 1);
                return StringUtil.replace(tableRef, "$", "");
            }
        }
        return sheetRef;
    }
}
