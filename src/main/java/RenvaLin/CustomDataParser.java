/*
 * Response parser that forwards each parsed row's line number and table prefix to a RowHandler2.
 * beforeParse and afterParse add no work.
 */
package RenvaLin;

import java.util.Vector;

class CustomDataParser extends ResponseParser2 {
    private RowHandler2 handler;

    //***************************************************************
    // Public methods
    //***************************************************************

    public CustomDataParser(String resultSetName, String url, Vector resultColumns, RowHandler2 handler) {
        super(resultSetName, url, resultColumns);
        
        if (url.substring("CUSTOM://".length()).length() == 0) {
            String cdataTag = "CData";
        }
        
        this.handler = handler;
    }
    
    @Override
    protected void handleRow(int line, String tablePrefix, boolean isLastColumn) throws Exception {
        // With a null handler, rows are parsed and then dropped. isLastColumn is not passed on.
        if (handler != null)
            handler.handleRow(line, tablePrefix);
    }
    
    @Override
    protected void beforeParse() throws Exception {
    }
    @Override
    protected void afterParse() throws Exception {
    }
}
