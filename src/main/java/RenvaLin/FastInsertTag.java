/*
 * Writes rows into one sheet of an Excel file from the tag's attributes, through an
 * ExcelFastWriter that is prepared, filled, finished and closed in that order. In batch mode, each
 * RowValueAttr entry names the attribute holding one row's values, and all rows share one dataType
 * list and one cell list. Otherwise, a single row comes from the value, dataType and cell
 * attributes. The computed row number is published back to the tag as RowId# or RowId.
 */
package RenvaLin;

import java.util.Vector;

/**
 * Inserts rows of data into a sheet of an Excel file.
 *
 */
public class FastInsertTag extends ExcelFileExtensions implements LicenseTask {
	private Connection2 tagContext;
	private Vector<String> values = new Vector<String>();
	private Vector<String> dataTypes = new Vector<String>();
	private Vector<String> cells = new Vector<String>();
	private int lastRowId;

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(Connection2 connection) throws ProviderException {
		ExcelFastWriter writer = null;
		this.tagContext = connection;

		try {
			ExcelValues.requireValue("sheet", tagContext);
			// Any cell reference after # (or, failing that, after !) is dropped, so Sheet1!A1
			// becomes Sheet1.
			String sheetName = stripCellReference(tagContext.getProperty("sheet"));

			ExcelValues.requireValue("file", tagContext);
			writer = new ExcelFastWriter(tagContext.getProperty("file"));
			
			boolean batchInsert = StringUtil.toBoolean(tagContext.getProperty("batchInsert"), false);
			if(batchInsert) {
				int rowValueCount = tagContext.getPropertyCount("RowValueAttr");
				
				this.readAttributes("dataType", dataTypes);
				
				this.readAttributes("cell", cells);
				
				writer.prepare(sheetName, cells, rowValueCount);
				
				writer.createTempFile();
				
				for(int i = 0; i < rowValueCount; i++) {
					// Each RowValueAttr entry names the attribute holding one row's values.
					String elementValue = tagContext.getIndexedProperty("RowValueAttr", i);

					this.readAttributes(elementValue, values);

					// Each batch row must hold exactly one value per dataType entry.
					if(values.size() != dataTypes.size()) {
						throw new ProviderException("FastInsert", "The cells and values must match.");
					}

					writer.writeRow(values, dataTypes);

					// For example, with getRowCount() returning 10, the row at i = 2 is reported
					// as 13.
					lastRowId = (writer.getRowCount() + i) + 1;

					tagContext.setValue("RowId#", StringUtil.valueOf(lastRowId));				
				}
			} else {
				/* Read the value, dataType and cell attributes of the single row. */
				this.readAttributes("value", values);
				this.readAttributes("dataType", dataTypes);
				this.readAttributes("cell", cells);
				
				writer.prepare(sheetName, cells, 1);
				
				writer.createTempFile();
	
				// The single row needs at least one cell and equal counts of values, dataTypes and
				// cells.
				if(values.size() == dataTypes.size() && cells.size() != 0 && values.size() == cells.size()) {
					writer.writeRow(values, dataTypes);
	
					lastRowId = writer.getRowCount() + 1;
					
					tagContext.setValue("RowId", StringUtil.valueOf(lastRowId));				
				} else {
					throw new ProviderException("FastInsert", "The cells and values must match.");
				}
			}

			writer.finish();
			tagContext.flush();
		} catch(Exception except) {
			// Every failure, the ProviderExceptions above included, is wrapped again with the
			// original as its cause; the finally block then closes the writer and ignores any
			// error from close.
			throw new ProviderException("FastInsert", StringUtil.getMessage(except), except);
		} finally {
			if(writer != null) {
				try {
					writer.close();
				} catch(Exception ignore) {}
			}
		}
	}

	private void readAttributes(String element, Vector<String> attributes) throws ProviderException {
		int elementCount = tagContext.getPropertyCount(element);
		
		// The same vectors are reused for every row, so clearing first stops a shorter row from
		// keeping the previous row's entries; empty values become empty strings.
		attributes.clear();

		/* Attributes are vectored in order, starting at zero. */
		for(int i = 0; i < elementCount; i++) {
			attributes.add(i, StringUtil.defaultIfEmpty(tagContext.getIndexedProperty(element, i), ""));
		}
	}

	private String stripCellReference(String sheetName) {
		int pos = sheetName.indexOf("#");

		if(pos == -1) {
			pos = sheetName.indexOf("!");
		}

		if(pos != -1) {
			sheetName = sheetName.substring(0, pos);
		}
		
		return sheetName;
	}
}
