/*
 * Deletes rows from one sheet of an Open XML workbook and saves it. After rejecting other formats,
 * stream sources and a missing sheet name, it reads a positive count and zero or more RowId
 * values; with no ids it deletes the sheet's whole row range, otherwise count rows at each id. It
 * then optionally recalculates, saves (closing the file when CloseFile is true), writes file,
 * sheet and result values back to ctx, and releases the workbook unless it is still registered as
 * open.
 */
package RenvaLin;

import java.util.Vector;

public class DeleteRowsExecutor extends ExcelFileExtensions implements LicenseTask
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(Connection2 ctx) throws ProviderException
	{
		if (!isOpenXml(ctx))
		{
			throw JapaneseMessages.createError("DeleteRowException", "This Excel file version is not supported.", new Object[0]);
		}
		String sheetname = ctx.getProperty("sheet");
		if ((isStreamSource(ctx)))
		{
			throw JapaneseMessages.createError("DeleteRowException", "The stream data could not be modified", new Object[0]);
		}
		if (StringUtil.isEmpty(sheetname))
		{
			throw JapaneseMessages.createError("DeleteRowException", "You must specify a sheet", new Object[0]);
		}
		Vector rowids = new Vector();
		ExcelValues.requireValue("count", ctx);
		// A missing or non-numeric count becomes -1 and is rejected along with 0.
		int count = StringUtil.toInt(ctx.getProperty("count"), -1);
		if (count <= 0)
		{
			throw JapaneseMessages.createError("DeleteRowException", "The row count to delete from the document was not a positive integer.", new Object[0]);
		}
		ExcelValues.requireNonZero("rowid", ctx.getProperties());
		int rowidN = ctx.getPropertyCount("rowid");
		if (rowidN != 0)
		{
			int currid = -1;
			for (int r = 0; r < rowidN; r++)
			{
				// A non-numeric id also becomes -1 and fails this check.
				currid = StringUtil.toInt(ctx.getIndexedProperty("RowId", r), -1);
				if (currid < 0)
				{
					throw JapaneseMessages.createError("DeleteRowException", "The RowId [{0}] is invalid.", Integer.valueOf(currid));
				}
				rowids.add(Integer.valueOf(currid));
			}
		}
		boolean recalculate = StringUtil.toBoolean(ctx.getProperty("recalculate"), true);
		ExcelOptions options = createOptions(ctx);
		Workbook wb = null;
		try
		{
			wb = Workbooks.open(options, false);
			wb.load();
			Sheet sheet = openSheet(wb, sheetname);

			RowCursor cursor = sheet.getCursor();
			if (rowidN == 0)
			{
				sheet.clearSelection();
				// With firstRow 2 and lastRow 9 this deletes 8 rows starting at row 2.
				cursor.deleteRows(cursor.bounds.firstRow, cursor.bounds.lastRow - cursor.bounds.firstRow + 1);
			}
			else
			{
				// delete from the last row up, so that the rows still to delete keep their ids
				java.util.Collections.sort(rowids, java.util.Collections.reverseOrder());
				for (Object rr : rowids)
				{
					cursor.deleteRows(decrement(((Integer)rr).intValue()), count);
					// Ids run in descending order, so after the loop RowId# holds the lowest id.
					ctx.setValue("RowId#", rr + "");
				}
			}

			if (recalculate)
			{
				wb.recalculate();
			}

			String url = ctx.getProperty("file");
			if (StringUtil.toBoolean(ctx.getProperty("CloseFile"), false))
			{
				wb.saveAndClose(true);
			}
			else
			{
				wb.save(true);
			}
			ctx.setValue("file", url);
			ctx.setValue("sheet", sheet.getName());
			ctx.addResult("Updated workbook: " + url, count + " rows deleted from " + sheet.getName());
		}
		finally
		{
			// A workbook still registered as open is left alone so it can be used again.
			if ((wb != null) && (!Workbooks.isOpen(options.handle)))
			{
				wb.release();
			}
		}
	}
}
