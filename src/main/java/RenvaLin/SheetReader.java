/*
 * Reads and writes cells of a Workbook2 according to SheetSettings, and handles the workbook's
 * formula-error and custom-function callbacks. The constructor registers this object with the
 * workbook and sends the load options. row and column act as a cursor: setRow and setColumn each
 * select the single cell at that position, which the value getters and setters then work on. Each
 * write operation first calls checkWritable, which refuses stream-backed input.
 */
package RenvaLin;

import java.io.InputStream;
import java.util.Locale;

public class SheetReader implements SheetAccess, WorkbookEventHandler
{

	private Workbook2 workbook;
	private SheetSettings settings;
	private int row;
	private int column;
	private SheetInfo sheetInfos[];
	/**
	 * True when formatMode is -1. Types then come from the row's style type instead of the value
	 * type, and doubles styled as strings are reformatted with settings.numberFormat.
	 */
	private boolean fixedFormat;

	public SheetReader(Workbook2 workbook, SheetSettings settings)
	{
		this.workbook = workbook;
		this.settings = settings;
		fixedFormat = settings.formatMode == -1;
		initialize();
	}

	@Override
	public void openWorkbook()
			 throws ProviderException
	{
		// For stream input, the stream is handed over first and openFile is then called with an
		// empty name; otherwise the configured file is opened.
		if (settings.isStream)
		{
			workbook.openStream((InputStream) settings.stream);
			workbook.openFile("");
		}
		else
			workbook.openFile(settings.fileName);
	}

	@Override
	public void closeWorkbook()
	{
		// The workbook is reset and closed before the caller's stream is closed. Errors from
		// closing the stream are ignored so that this method always returns.
		workbook.command("ResetWorkbook");
		workbook.close();
		if (settings.isStream)
		{
			InputStream stream = (InputStream) settings.stream;
			try
			{
				stream.close();
			}
			catch (Exception exception)
			{
			}
		}
	}

	@Override
	public void setCalcOnLoad(boolean calcOnLoad)
			 throws ProviderException
	{
		checkWritable();
		// settings.calcOnLoad can force the flag on whatever the argument is, and the change is
		// saved to fileName straight away.
		workbook.setCalcOnLoad((calcOnLoad) || (settings.calcOnLoad));
		workbook.save(settings.fileName);
	}

	@Override
	public void loadRange(String rangeAddress)
			 throws ProviderException
	{
		checkWritable();
		// If the file already exists, a sheet is appended at index getSheetCount() (three sheets
		// give a new index 3) and selected; otherwise the first sheet is used. The range is then
		// selected on that sheet.
		if (StringUtil.fileExists(settings.fileName))
		{
			int i = workbook.getSheetCount();
			workbook.addSheet(i);
			workbook.selectSheet(i);
		}
		else
		{
			workbook.selectSheet(0);
		}
		workbook.selectRange(rangeAddress);
	}

	@Override
	public void selectSheet(String sheet)
			 throws ProviderException
	{
		checkWritable();
		selectSheetOrThrow(sheet);
		workbook.activateSheet();
	}

	@Override
	public SheetInfo[] getSheetInfos()
	{
		// Built once per instance and then reused. Building it selects every sheet in turn, so the
		// last sheet is left selected, and sheets added later by loadRange are not included.
		if (sheetInfos == null)
		{
			int sheetCount = workbook.getSheetCount();
			sheetInfos = new SheetInfo[sheetCount];
			for (int i = 0; i < sheetCount; i++)
			{
				workbook.selectSheet(i);
				SheetInfo sheetInfo = new SheetInfo();
				sheetInfo.id = workbook.getSheetId();
				sheetInfo.name = workbook.getSheetName();
				sheetInfo.hidden = workbook.isSheetHidden();
				sheetInfos[i] = sheetInfo;
			}

		}
		return sheetInfos;
	}

	@Override
	public String getNamedRange(String name)
	{
		return workbook.command("NamedRange=" + name);
	}

	@Override
	public String getRefDimension()
	{
		return workbook.command("RefDimension");
	}

	@Override
	public String getStringValue(String type)
	{
		// Checks run in this order: calculation errors, null, empty string, configured null
		// markers, and formatting last. For example, with nullAsEmpty set, a value listed in
		// nullValues returns "", and without it returns null.
		String value = workbook.getCellValue();
		if (settings.ignoreCalculationErrors)
		{
			if (ErrorValues.isError(workbook.getCellType(), value))
				value = null;
		}
		if (value == null)
		{
			if (settings.nullAsEmpty)
				value = "";
		}
		else if (value.equals(""))
		{
			if (settings.emptyAsNull)
				value = null;
		}
		else if (StringUtil.contains(settings.nullValues, value))
		{
			if (settings.nullAsEmpty)
				value = "";
			else
				value = null;
		}
		else
		{
			// The cell's number-format category decides whether numeric types are read as dates
			// when the type names are worked out.
			Boolean dateTimeFormat = StringUtil.equalsIgnoreCase(workbook.command("numberFormatCategory"), "Date&Time");	
			String styleType = ExcelValues.dataTypeName(workbook.getStyleType(row), dateTimeFormat);
			String valueType = ExcelValues.dataTypeName(workbook.getValueType(), dateTimeFormat);
			// With fixedFormat set, a double value in a cell styled as a string is formatted with
			// the configured number format before the general formatting step.
			if (fixedFormat && StringUtil.equalsIgnoreCase(valueType, "double") && StringUtil.equalsIgnoreCase(styleType, "string"))
				value = ExcelValues.formatNumber(value, settings.numberFormat);
			// Formatting always uses Locale.US and takes the workbook's 1904 date-system flag into
			// account.
			value = ExcelValues.formatValue(value, getFormatType(), isUse1904Dates(), Locale.US);
		}
		return value;
	}

	@Override
	public String getFormattedValue()
	{
		// Reads the cell's display text instead of its raw value. A value that is only whitespace
		// counts as empty but is returned untrimmed unless emptyAsNull is set, and nullValues are
		// not consulted here.
		String value = workbook.getCellText();
		if (settings.ignoreCalculationErrors)
		{
			if (ErrorValues.isError(workbook.getCellType(), value))
				value = null;
		}
		if (value == null)
		{
			if (settings.nullAsEmpty)
				value = "";
		}
		else if (value.trim().equals(""))
		{
			if (settings.emptyAsNull)
				value = null;
		}
		else
		{
			Boolean dateTimeFormat = StringUtil.equalsIgnoreCase(workbook.command("numberFormatCategory"), "Date&Time");	
			String styleType = ExcelValues.dataTypeName(workbook.getStyleType(row), dateTimeFormat);
			String valueType = ExcelValues.dataTypeName(workbook.getValueType(), dateTimeFormat);
			if (fixedFormat && StringUtil.equalsIgnoreCase(valueType, "double") && StringUtil.equalsIgnoreCase(styleType, "string"))
				value = ExcelValues.formatNumber(value, settings.numberFormat);
			value = ExcelValues.formatValue(value, getFormatType(), isUse1904Dates(), Locale.US);
		}
		return value;
	}

	@Override
	public String getFormatType()
	{
		Boolean dateTimeFormat = StringUtil.equalsIgnoreCase(workbook.command("numberFormatCategory"), "Date&Time");	
		// In fixedFormat mode the type comes from the row's style; otherwise it comes from the
		// value in the cell.
		return ExcelValues.dataTypeName(fixedFormat ? workbook.getStyleType(row) : workbook.getValueType(), dateTimeFormat);
	}

	@Override
	public void setColumn(int column)
	{
		this.column = column;
		// Selects a 1x1 block at the current row, so changing row and column makes two separate
		// selections.
		workbook.selectCells(this.column, row, 1, 1);
	}

	@Override
	public void setRow(int row)
	{
		this.row = row;
		workbook.selectCells(column, this.row, 1, 1);
	}

	@Override
	public void setString(String value)
			 throws ProviderException
	{
		checkWritable();
		workbook.setCellString(value);
	}

	@Override
	public void setFormat(String format)
			 throws ProviderException
	{
		checkWritable();
		workbook.setNumberFormat(ValueConverter.toNumberFormat(format));
	}

	@Override
	public void setText(String text)
			 throws ProviderException
	{
		checkWritable();
		workbook.setCellText(text);
	}

	@Override
	public void setCellFormula(String value)
			 throws ProviderException
	{
		checkWritable();
		// The formula is set for the current row.
		workbook.setFormula(row, value);
	}

	@Override
	public void recalculate()
	{
		workbook.recalculate();
	}

	@Override
	public void setBounds(int width, int height)
			 throws ProviderException
	{
		checkWritable();
		workbook.setBounds(width, height);
	}

	@Override
	public void setMargin(int top, int bottom)
			 throws ProviderException
	{
		checkWritable();
		workbook.setMargin(top, bottom);
	}

	@Override
	public void setPadding(int left, int right)
			 throws ProviderException
	{
		checkWritable();
		workbook.setPadding(left, right);
	}

	@Override
	public void setOffset(int left, int top)
			 throws ProviderException
	{
		checkWritable();
		workbook.setOffset(left, top);
	}

	@Override
	public void selectSheetOrThrow(String sheetName)
			 throws ProviderException
	{
		int sheetIndex = -1;
		SheetInfo sheetInfos[] = getSheetInfos();
		// The match ignores case, and the first sheet that matches wins.
		for (int i = 0; i < sheetInfos.length; i++)
			if (StringUtil.equalsIgnoreCase(sheetName, sheetInfos[i].name))
			{
				sheetIndex = i;
				break;
			}

		// An unknown name raises a ProviderException with the name in its message, and the current
		// sheet selection is left as it was.
		if (sheetIndex == -1)
			throw JapaneseMessages.createError("ExcelException", "Sheet is invalid: {0}", new Object[] {
				sheetName
			});
		workbook.selectSheet(sheetIndex);
		// Turns ReadNullAsEmpty off before the selected sheet is loaded.
		workbook.command("ReadNullAsEmpty=false");
		workbook.command("LoadSelectedSheet");
	}

	public boolean isUse1904Dates()
	{
		try
		{
			String use1904Dates = workbook.command("Use1904Dates");
			// Any exception or unreadable reply yields false, so callers always get the 1900 date
			// system by default.
			return StringUtil.toBoolean(use1904Dates, false);
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	@Override
	public void onFormulaError(int error, String info)
	{
		// Logs only when a log file is configured; the message carries info at level 3.
		if (!StringUtil.isEmpty(settings.logFile))
		{
			LogWriter logger = LogWriter.getLogger(settings.logFile);
			logger.log(3, "Formula Error: {0}", new String[] {
				info
			});
		}
	}

	@Override
	public void onCustomFunction(String functionName, String location, String args[])
	{
		if (!StringUtil.isEmpty(settings.logFile))
		{
			LogWriter logger = LogWriter.getLogger(settings.logFile);
			// location fills the second placeholder; the args array is not written to the log.
			logger.log(3, "Custom function: {0}, function parameter: {1}", new String[] {
				functionName, location
			});
		}
	}

	private void checkWritable()
			 throws ProviderException
	{
		// Any write is refused for stream-backed input, since there is no file to save back to.
		if (settings.isStream)
			throw JapaneseMessages.createError("ExcelException", "The stream data could not be modified", new Object[0]);
		else
			return;
	}

	private void initialize()
	{
		workbook.setCallback(this);
		// Sends the inverse of keepFile, so keepFile false sends DeleteOnSave=true.
		workbook.command("DeleteOnSave=" + !settings.keepFile);
		setLoadAllSheets(settings.loadAllSheets);
		setIgnoreCalcErrors(settings.ignoreCalculationErrors);
	}

	private void setLoadAllSheets(boolean load)
	{
		if (load)
			workbook.command("LoadAllSheet=true");
		else
			workbook.command("LoadAllSheet=false");
	}

	private void setIgnoreCalcErrors(boolean ignore)
	{
		if (ignore)
			workbook.command("IgnoreCalculationErrors=true");
		else
			workbook.command("IgnoreCalculationErrors=false");
	}
}
