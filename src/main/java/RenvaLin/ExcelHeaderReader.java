/*
 * Reports column metadata for a worksheet range. execute opens the workbook from a shared cache
 * and resolves the sheet binding, optionally through a custom name. It opens a RowReader and
 * buffers up to topRowsToScan rows. Names come from the first buffered row, and types come from
 * scanning rows or from the reader's column info. One record per column is emitted through
 * connection.setValue followed by connection.flush: column 0 is always the read-only key RowId,
 * and the others carry worksheet column names. When the sheet's range is not fixed, a range
 * computed from the scanned rows is stored back into the workbook.
 */
package RenvaLin;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads table or view definition in an Excel workbook. The table, views definition and type vary
 * by a spread sheet and a worksheet.
 */
public class ExcelHeaderReader extends ExcelFileExtensions implements LicenseTask {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(Connection2 connection) throws ProviderException {
        // Settings come from two places: cn.get for connection settings and connection.getProperty
        // for properties of this request.
        ConnectionBase cn = (ConnectionBase) connection.getAttribute("connection");

        boolean parserMode = StringUtil.toBoolean(cn.get("EnableOleDbCompatibility"), false);
        String customLabel = connection.getProperty("MetadataFile");

        WorkbookReader workbook = null;
        try {
            workbook = sharedCache.open(cn.get("_userconnection"), parserMode, customLabel);
        } catch (Exception ex) {
            throw new ProviderException("FastGetHeader", StringUtil.getMessage(ex));
        }

        boolean hasHeaders = StringUtil.toBoolean(cn.get("Header"), true);
        boolean ignoreCalcErrors = StringUtil.toBoolean(cn.get("ignorecalcerror"), false);
        boolean simpleNaming = StringUtil.toBoolean(cn.get("UseSimpleNames"), false);
        boolean customNames = StringUtil.toBoolean(connection.getProperty("includecustomnames"), true);
        String dimensionHint = cn.get("Dimension");

        // One row by default, which is the header row when headers are enabled.
        int topRowsToScan = 1;
        boolean scanRows = false;
        boolean disableTypeDetection = false;
        boolean classicMode = false;

        // Compared case-insensitively; an unrecognised scheme leaves the defaults, so there is no
        // row scan and the reader's column types are used.
        String detectionScheme = getStringOrDefault(connection, "typedetectionscheme", "NONE");
        int skippedRows = StringUtil.toInt(cn.get("skipTop"), 0);

        if (StringUtil.equalsIgnoreCase(detectionScheme, "rowscan")) {
            scanRows = true;
            topRowsToScan = StringUtil.toInt(connection.getProperty("rowScandepth"), 1);
            if (hasHeaders) {
                // The header row is not data, so one extra row is read; for example, rowScandepth
                // 5 with headers buffers 6 rows.
                topRowsToScan++;
            }
        } else if (StringUtil.equalsIgnoreCase(detectionScheme, "none")) {
            // In columnTypes this keeps the reader's type for column 0 only and makes every other
            // column VARCHAR.
            disableTypeDetection = true;
        } else if (StringUtil.equalsIgnoreCase(detectionScheme, "columnstyle")) {
            scanRows = true;
            // Same row scan as rowscan, plus classicMode, which sets the verbose read flag.
            classicMode = true;

            topRowsToScan = StringUtil.toInt(connection.getProperty("rowScandepth"), 1);
            if (hasHeaders) {
                topRowsToScan++;
            }
        }

        ExcelValues.requireValue("sheet", connection);
        String bindingExpr = connection.getProperty("sheet");

        // A value of -1 means the bound is not known yet.
        int boundFirstIdx = -1, boundLastIdx = -1;
        int boundRowLimit = -1;
        int sectionStartRow = 0;
        boolean needAutoRange = false;

        AddressRule location;
        RowReader sheetReader;

        try {
            ReadOptions request = new ReadOptions();
            request.skipTop = skippedRows;
            request.flags.trimValues = false;
            request.flags.ignoreCase = ignoreCalcErrors;
            request.flags.verbose = classicMode;
            request.dimension = dimensionHint;

            // Resolving the custom name first means a named range is parsed as the address it
            // stands for.
            if (customNames) {
                String mappedName = workbook.resolveCustomName(bindingExpr);
                if (mappedName != null) {
                    bindingExpr = mappedName;
                }
            }

            // When parse returns null, the column bounds are left for the reader's data range to
            // supply.
            location = AddressRule.parse(bindingExpr);

            if (location != null) {
                boundFirstIdx = location.range.startIndex;
                boundLastIdx = location.range.endIndex;
                boundRowLimit = location.range.firstRow;
            }

            sheetReader = workbook.openSheet(bindingExpr, request);
            sheetReader.open();

            DataRange precisionRange = sheetReader.getDataRange();
            // The reader's range fills the column bounds only when the address gave none; its
            // minimum row then becomes the first row to keep.
            if (boundFirstIdx == -1 && boundLastIdx == -1) {
                if (precisionRange != null) {
                    boundFirstIdx = precisionRange.firstColumn;
                    boundLastIdx = precisionRange.lastColumn;
                    sectionStartRow = precisionRange.minRow;
                }
            }

            // For a range that is not fixed, the scan depth is re-read from the connection
            // settings and replaces the value chosen by the detection scheme.
            if (!RangeHelper.isFixedRange(precisionRange)) {
                needAutoRange = true;
                topRowsToScan = StringUtil.toInt(cn.get("rowScandepth"), 1);
                if (hasHeaders) {
                    topRowsToScan++;
                }
            }
        } catch (Exception ex) {
            throw new ProviderException("FastGetHeader", StringUtil.getMessage(ex));
        }

        try {
            int processed = 0;
            int rowIndexColumn = 0;
            Vector rowBuffer = new Vector();
            boolean emptyRange = true;
            while (sheetReader.next()) {
                emptyRange = false;
                Object[] theRow = sheetReader.getValues();
                // Index 0 of every row holds its worksheet row number, and sheet columns follow
                // from index 1.
                int rowNumber = (Integer) theRow[rowIndexColumn];
                // Rows above the section start or the address's first row are skipped and not
                // counted; for example, with a first row of 3, rows 1 and 2 are passed over.
                if (sectionStartRow > rowNumber || (boundRowLimit != -1 && boundRowLimit > rowNumber)) {
                    continue;
                }
                if (theRow != null) {
                    rowBuffer.add(theRow);
                }
                processed++;
                if (processed >= topRowsToScan) {
                    break;
                }
            }

            if (needAutoRange) {
                // The range is computed from the buffered rows only and stored under the binding,
                // so later reads of this sheet use it. Column bounds are replaced only when the
                // binding had no address.
                DataRange range = computeDataRange(rowBuffer);
                WorkBookRange autoRange = RangeHelper.toFixedRange(range);
                workbook.setSheetRange(bindingExpr, autoRange);

                if (location == null) {
                    boundFirstIdx = range.firstColumn;
                    boundLastIdx = range.lastColumn;
                }
            }

            if (emptyRange && boundLastIdx != -1) {
                // An empty sheet with known bounds gets one all-null row so names and types still
                // have a row to work from. The width is last - first + 2: with first 1 and last 3
                // that is 4 slots, index 0 for the row number and 1 to 3 for the columns.
                rowBuffer.add(new Object[boundLastIdx - boundFirstIdx + 2]);
            }

            //Calculate the column name
            String[] headerNames = headerNames(rowBuffer, hasHeaders, boundLastIdx - boundFirstIdx + 2, simpleNaming);
            //Calculate the column type
            int[] columnTypes = columnTypes(rowBuffer, sheetReader.getColumnTypes(), hasHeaders, scanRows, disableTypeDetection);

            // Override names are matched by column index, and index 0 is RowId, so the name at
            // position 0 is not applied.
            String[] responseColumns = new String[0];
            String columnOverride = connection.getProperty("headernames");
            if (!StringUtil.isEmpty(columnOverride)) {
                responseColumns = StringUtil.split(columnOverride, ",");
            }

            // With a fixed range, a last bound beyond the number of header slots is rejected.
            if (!needAutoRange && boundLastIdx != -1 && boundLastIdx >= headerNames.length) {
                throw JapaneseMessages.createError("ExcelException", "The selected range is out of the index.", new Object[0]);
            }

            // Maps a normalized name to the next suffix; three columns named Name report as Name,
            // Name1 and Name2. RowId is seeded, so a header called RowId becomes RowId1.
            Hashtable seen = new Hashtable();

            for (int i = 0; i < headerNames.length; i++) {
                int columnType = Types.VARCHAR;
                if (columnTypes != null && i < columnTypes.length) {
                    // A type of 0 means no non-null value was seen, so the column falls back to
                    // VARCHAR.
                    columnType = columnTypes[i] == 0 ? Types.VARCHAR : columnTypes[i];
                }

                if (i == 0) {
                    connection.setValue("IsKey", "true");
                    connection.setValue("IsReadOnly", "true");
                    connection.setValue("Description", "The auto generated primary key of the table");
                    connection.setValue("DataTypeName", TypeResolver.toTypeName(columnType));
                    connection.setValue("InternalColumnName", "RowId");
                    connection.setValue("ColumnName", "RowId");

                    String columnKey = StringUtil.normalize("RowId");
                    seen.put(columnKey, 1);
                } else {
                    // Columns outside the bounds are skipped before flush, so they produce no
                    // record at all.
                    if (boundFirstIdx != -1 && boundFirstIdx > i) {
                        continue;
                    }

                    if (boundLastIdx != -1 && boundLastIdx < i) {
                        continue;
                    }

                    String sourceName = RangeHelper.columnName(i);

                    connection.setValue("InternalColumnName", sourceName);
                    connection.setValue("IsKey", "false");
                    connection.setValue("IsReadOnly", "false");
                    connection.setValue("Description", "The column is auto generated and mapped to a column in the worksheet");
                    connection.setValue("DataTypeName", TypeResolver.toTypeName(columnType));

                    String responseName = sourceName;
                    if (i < responseColumns.length) {
                        responseName = responseColumns[i];
                    } else {
                        // An empty or missing header falls back to the worksheet column name.
                        responseName = StringUtil.isEmpty(headerNames[i]) ? sourceName : headerNames[i];
                    }

                    String columnKey = StringUtil.normalize(responseName);

                    if (seen.containsKey(columnKey)) {
                        int count = (Integer) seen.get(columnKey);
                        responseName = responseName + count;
                        seen.put(columnKey, (count + 1));
                    } else {
                        seen.put(columnKey, 1);
                    }

                    connection.setValue("ColumnName", responseName);
                }

                // Each flush emits the values set above as one column record.
                connection.flush();
            }
        } catch (Exception ex) {
            throw new ProviderException("FastGetHeader", StringUtil.getMessage(ex));
        } finally {
            // Close failures are ignored so they cannot replace an exception already being thrown.
            if (sheetReader != null)
                try {
                    sheetReader.close();
                } catch (Exception ignored) {
                }
        }
    }

    /**
     * Maps a cell value's class to a java.sql.Types code. NULL is returned for empty cells so type
     * inference ignores them, and any unlisted class is treated as VARCHAR.
     */
    private int typeCodeOf(Object value) {
        if (value == null) {
            return Types.NULL;
        }

        if (value instanceof Double) {
            return Types.DOUBLE;
        }

        if (value instanceof Integer) {
            return Types.INTEGER;
        }

        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }

        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }

        if (value instanceof CalendarDate) {
            return Types.TIMESTAMP;
        }

        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }

        return Types.VARCHAR;
    }

    /**
     * The array length is the larger of the requested width and the first row's length. Names are
     * filled only when the first row is a header, so otherwise every entry stays null and callers
     * fall back to worksheet column names. An empty buffer gives two null entries.
     */
    private String[] headerNames(Vector rowBuffer, boolean usePrimaryHeader, int boundLastIndex, boolean useSimpleNames) {
        if (rowBuffer.size() > 0) {

            Object[] headerRow = (Object[]) rowBuffer.get(0);

            String[] columnNames = new String[boundLastIndex > headerRow.length ? boundLastIndex : headerRow.length];

            if (usePrimaryHeader) {
                for (int columnIndex = 0; columnIndex < columnNames.length && columnIndex < headerRow.length; columnIndex++) {
                    if (useSimpleNames) {
                        String name = ExcelValues.toStringValue(headerRow[columnIndex]);
                        // Simple naming trims the value and turns a null value into an empty
                        // string.
                        columnNames[columnIndex] = StringUtil.trim(name == null ? "" : name);

                    } else {
                        columnNames[columnIndex] = ExcelValues.toStringValue(headerRow[columnIndex]);
                    }
                }
            }

            return columnNames;
        } else {
            return new String[2];
        }
    }

    /**
     * Returns the column types, either scanned from the buffered rows or taken from the column info of the sheet reader.
     */
    private int[] columnTypes(Vector rowBuffer, ColumnInfo[] columnInfo, boolean usePrimaryHeader, boolean scanRows, boolean disableTypeDetection) {

        int[] responseTypes = null;

        // detect the types from the buffered rows
        if (scanRows) {
            responseTypes = inferColumnTypes(rowBuffer, usePrimaryHeader);
        } else if (columnInfo != null) {
            // Get the detected type
            responseTypes = new int[columnInfo.length];

            for (int i = 0; i < columnInfo.length; ++i) {
                // When detection is off, column 0 keeps its type and every other column becomes
                // VARCHAR.
                if (disableTypeDetection && i != 0)
                    responseTypes[i] = Types.VARCHAR;
                else {
                    responseTypes[i] = columnInfo[i].getType();
                }
            }
        } else {
            // With neither a scan nor column info, only column 0 gets a type, INTEGER, and the
            // rest default to VARCHAR in execute.
            responseTypes = new int[]{Types.INTEGER};
        }
        return responseTypes;
    }

    /**
     * Skips the header row when present and sizes the result from the first scanned row, so cells
     * beyond that width are ignored. A column keeps its first non-null type and becomes VARCHAR on
     * any different one: 1.0 then 2.0 gives DOUBLE, while 1.0 then "x" gives VARCHAR. With no data
     * rows the result is null.
     */
    private int[] inferColumnTypes(Vector rows, boolean classicFormat) {
        int[] responseTypes = null;

        int resolvedType = 0;
        int itemCount = rows.size();

        for (int i = classicFormat ? 1 : 0; i < itemCount; i++) {
            Object[] currentRow = (Object[]) rows.get(i);

            if (responseTypes == null) {
                responseTypes = new int[currentRow.length];
            }

            for (int j = 0; j < currentRow.length; j++) {
                if (j < responseTypes.length) {
                    int rowTypeCode = typeCodeOf(currentRow[j]);
                    if (rowTypeCode != Types.NULL) {
                        if (responseTypes[j] == 0) {
                            responseTypes[j] = rowTypeCode;
                        } else {
                            if (responseTypes[j] != rowTypeCode) {
                                //default type because there are multiple data type.
                                responseTypes[j] = Types.VARCHAR;
                            }
                        }
                    }
                }
            }
        }
        return responseTypes;
    }

    private DataRange computeDataRange(Vector rowBuffer) {
        // Holds the first column, last column, a leading-row count and a fixed 0, in that order.
        // The first column starts at 1 and is only lowered to j + 1, which is never below 1, so it
        // always stays 1.
        int[] boundary = new int[]{1, 1, 1, 1};
        boolean emptyRange = true;
        for (int i = 0; i < rowBuffer.size(); i++) {
            Object[] currentRow = (Object[]) rowBuffer.get(i);
            for (int j = 0; j < currentRow.length; j++) {
                if (currentRow[j] != null) {
                    boundary[0] = boundary[0] <= (j + 1) ? boundary[0] : (j + 1);
                    // Tracks the highest index holding a value; cells at indices 2 and 4 give 4.
                    boundary[1] = boundary[1] >= (j) ? boundary[1] : (j);
                    emptyRange = false;
                }
            }

            // Counts rows before the first non-null cell in the buffer, starting from 1.
            if (emptyRange) {
                boundary[2]++;
            }
        }

        boundary[3] = 0;

        return new DataRange(boundary[0], boundary[1], boundary[2], boundary[3]);
    }
}
