/*
 * A facade over a Workbook2 whose plain accessors forward to the current workbook, while option()
 * parses a text command and dispatches it by name, either returning a setting (query form) or
 * changing it. It is also the workbook's SheetListener and relays errors and notifications to an
 * optional ConfigListener. reset() and onRefresh() replace the workbook with a fresh one, so
 * anything set or loaded earlier through the facade is dropped. A second workbook, created lazily
 * by setPath to hold a formula with errors ignored and calculation off, is discarded on reset as
 * well.
 */
package RenvaLin;

import java.io.InputStream;

public class ConfigFacade
  implements SheetListener
{
  /**
   * Starts as a fresh workbook; the constructor swaps in the caller's object only when it is a
   * Workbook2.
   */
  private Workbook2 workbook = new Workbook2();

  /**
   * Created on the first non-empty setPath, reused afterwards, and set back to null by reset.
   */
  private Workbook2 engineBackup = null;

  private ConfigListener listener = null;

  /**
   * Arguments of any other type, including null, are ignored, which leaves no listener and the
   * default workbook.
   */
  public ConfigFacade(Object listener, Object workbook)
  {
    if ((listener instanceof ConfigListener))
    {
      this.listener = ((ConfigListener)listener);
    }
    if ((workbook instanceof Workbook2))
    {
      this.workbook = ((Workbook2)workbook);
    }
    // Registering as owner routes the workbook's callbacks to reportError, notify and invoke here.
    this.workbook.setOwner(this);
  }

  public void onRefresh()
  {
    reset();
  }

  public void setPath(String path)
  {
    // A null or empty path leaves both workbooks untouched.
    if ((path == null) || (path.equals("")))
    {
      return;
    }
    if (this.engineBackup == null)
    {
      // Made once with ignoreErrors on; later calls only set a new formula on it.
      this.engineBackup = new Workbook2();
      this.engineBackup.setOwner(this);
      this.engineBackup.getSettings().ignoreErrors = true;
    }
    this.engineBackup.setFormula(path);

    // Calculation is switched off after the formula is set, and only on the secondary workbook.
    this.engineBackup.getSettings().setCalculating(false);
  }

  public String getTitle()
  {
    return this.workbook.getTitle();
  }

  public void setTitle(String title)
  {
    this.workbook.setTitle(title);
  }

  public int getSheetCount()
  {
    return this.workbook.getSheetCount();
  }

  public void setActiveSheet(int index)
  {
    this.workbook.setActiveSheet(index);
  }

  public String getName()
  {
    return this.workbook.getName();
  }

  public void setName(String name)
  {
    this.workbook.setName(name);
  }

  public int getRowCount()
  {
    return this.workbook.getRowCount();
  }

  public int getColumnCount()
  {
    return this.workbook.getColumnCount();
  }

  public void setRowCount(int value)
  {
    this.workbook.setRowCount(value);
  }

  public String getNote()
  {
    // Note and recalculation state are read from the current sheet but written through the
    // workbook.
    return this.workbook.getSheet().getNote();
  }

  public void setNote(String value)
  {
    this.workbook.setNote(value);
  }

  public boolean isRecalculating()
  {
    return this.workbook.getSheet().isRecalculating();
  }

  public void setRecalculating(Boolean value)
  {
    // Unboxing throws NullPointerException when value is null.
    this.workbook.setRecalculating(value.booleanValue());
  }

  public String getCaption()
  {
    return this.workbook.getCaption();
  }

  public void resetFlags()
  {
    // Clears only the modified flag; other workbook state is kept.
    this.workbook.setModified(false);
  }

  public void refreshCount()
  {
    // Passes the column count as read through getColumnCount.
    this.workbook.refreshCount(getColumnCount());
  }

  public void setFormula(String value)
  {
    this.workbook.setFormula(value);
  }

  public void setHeader(String value)
  {
    // Calculation is turned off before the header is applied to the main workbook.
    this.workbook.getSettings().setCalculating(false);
    this.workbook.setHeader(value);
  }

  public void setPrecision(int precision)
  {
    this.workbook.setPrecision(precision);
  }

  public void setRange(int start, int length)
  {
    this.workbook.setRange(start, length);
  }

  public void clearRange(int rowCount, int columnCount)
  {
    this.workbook.clearRange(rowCount, columnCount);
  }

  public void setCell(int x, int y)
  {
    this.workbook.setCell(x, y);
  }

  public void clearCell(int rowNum, int columnNum)
  {
    this.workbook.clearCell(rowNum, columnNum);
  }

  public void setValue(int position, String value)
  {
    this.workbook.setValue(position, value);
  }

  public void setBlock(int row, int value, int height, int width)
  {
    this.workbook.setBlock(row, value, height, width);
  }

  public void reset()
  {
    // The fresh workbook does not know this facade, so ownership must be set again; the old
    // workbook's settings are not carried over.
    this.workbook = new Workbook2();
    this.workbook.setOwner(this);
    this.engineBackup = null;
  }

  /**
   * Returns the value as a string for a query form. Otherwise it returns an empty string, after a
   * setting or when the matched branch has nothing to do for the form given. An unrecognised name
   * throws ExcelException 517 carrying the whole command text.
   */
  public String option(String args)
  {
    ConfigCommand cfg = new ConfigCommand(args);
    // Names are tested in order and the first match decides the branch. In most branches a query
    // returns the current value, and the other form reads the argument with getInt, getBoolean or
    // getString and stores it.
    if (cfg.matches("ActiveSheet"))
    {
      if (cfg.isQuery())
      {
        return "" + this.workbook.getActiveSheet();
      }
      // Selects by the integer argument; the query form above reads the active sheet instead.
      this.workbook.selectSheet(cfg.getInt());
    }
    else if (cfg.matches("MergedRangeCount"))
    {
      if (cfg.isQuery())
      {
        // Read-only options such as this one do nothing in the setting form and return an empty
        // string.
        return "" + this.workbook.getMergedRangeCount();
      }
    }
    else if (cfg.matches("MergedRange"))
    {
      if (cfg.isQuery())
      {
        int index = cfg.getIndex();
        return this.workbook.getMergedRange(index);
      }
    }
    else if (cfg.matches("IgnoreCalculationErrors"))
    {
      if (cfg.isQuery())
      {
        return String.valueOf(this.workbook.getSettings().ignoreErrors);
      }
      // These flags live in the shared settings object, so a later reset() brings back the
      // defaults of a new workbook.
      this.workbook.getSettings().ignoreErrors = cfg.getBoolean();
    }
    else if (cfg.matches("UseR1C1Reference"))
    {
      if (cfg.isQuery())
      {
        return String.valueOf(this.workbook.getSettings().useR1C1);
      }
      this.workbook.getSettings().useR1C1 = cfg.getBoolean();
    }
    else if (cfg.matches("Use1904Dates"))
    {
      if (cfg.isQuery())
      {
        return String.valueOf(this.workbook.getSettings().use1904);
      }
      this.workbook.getSettings().use1904 = cfg.getBoolean();
    }
    else if (cfg.matches("RangeRowDelimiter"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getSettings().rangeRowDelimiter;
      }
      this.workbook.getSettings().rangeRowDelimiter = cfg.getString();
    }
    else if (cfg.matches("FrozenRows"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getSheet().getFrozenRows() + "";
      }
    }
    else if (cfg.matches("FrozenColumns"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getSheet().getFrozenColumns() + "";
      }
    }
    else if (cfg.matches("AutoRecalculate"))
    {
      if (cfg.isQuery())
      {
        return String.valueOf(this.workbook.getSettings().autoRecalculate);
      }
      this.workbook.getSettings().autoRecalculate = cfg.getBoolean();
    }
    else if (cfg.matches("RowCount"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getSheet().getRowCount() + "";
      }
      this.workbook.setRowCountOption(cfg.getInt());
    }
    else if (cfg.matches("ColumnCount"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getSheet().getColumnCount() + "";
      }
      this.workbook.setColumnCountOption(cfg.getInt());
    }
    else if (cfg.matches("NamedRange"))
    {
      // This option returns a result only in the non-query form, using the argument as the range
      // name.
      if (!cfg.isQuery())
      {
        return this.workbook.getNamedRange(cfg.getString());
      }
    }
    else if (cfg.matches("RemoveNamedRange"))
    {
      if (!cfg.isQuery())
      {
        this.workbook.removeNamedRange(cfg.getString());
      }
    }
    else if (cfg.matches("AddNamedRange"))
    {
      if (!cfg.isQuery())
      {
        this.workbook.addNamedRange(cfg.getString());
      }
    }
    else if (cfg.matches("ListNamedRanges"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.listNamedRanges();
      }
    }
    else if (cfg.matches("NumberFormatCategory"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getNumberFormatCategory();
      }
    }
    else if (cfg.matches("FormulaParserLog"))
    {
      if (!cfg.isQuery())
      {
        this.workbook.setFormulaParserLog(cfg.getString());
      }
    }
    else if (cfg.matches("ReadNullAsEmpty"))
    {
      if (cfg.isQuery())
      {
        // Both forms act here: a query calls resetNullAsEmpty and returns an empty string, while
        // the other form sets the flag.
        this.workbook.resetNullAsEmpty();
      }
      else
      {
        this.workbook.setReadNullAsEmpty(cfg.getBoolean());
      }
    }
    else if (cfg.matches("EmptyRows"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.hasEmptyRows() ? "true" : "false";
      }
    }
    else if (cfg.matches("RefDimension"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getRefDimension();
      }
    }
    else if (cfg.matches("XMLCheckPendingException"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.isXmlCheckPending() ? "true" : "false";
      }
      this.workbook.setXmlCheckPending(cfg.getBoolean());
    }
    else if (cfg.matches("LoadAllSheet"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.isLoadAllSheet() ? "true" : "false";
      }
      this.workbook.setLoadAllSheet(cfg.getBoolean());
    }
    else if (cfg.matches("InsertWithFormat"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.isInsertWithFormat() ? "true" : "false";
      }
      this.workbook.setInsertWithFormat(cfg.getBoolean());
    }
    else if (cfg.matches("LoadSelectedSheet"))
    {
      if (cfg.isQuery())
      {
        // The query form loads the selected sheet, passing the current column count, and returns
        // an empty string instead of a value.
        this.workbook.loadSelectedSheet(this.workbook.getColumnCount());
      }
    }
    else if (cfg.matches("CloseInputStreamAfterLoad"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.isCloseInputAfterLoad() ? "true" : "false";
      }
      this.workbook.setCloseInputAfterLoad(cfg.getBoolean());
    }
    else if (cfg.matches("CloseOutputStreamAfterSave"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getCloseOutputAfterSave();
      }
      this.workbook.setCloseOutputAfterSave(cfg.getBoolean());
    }
    else if (cfg.matches("DPI"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getDpi() + "";
      }
      this.workbook.setDpi(cfg.getInt());
    }
    else if (cfg.matches("CommentContent"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.getCommentContent();
      }
    }
    else if (cfg.matches("ExistComment"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.hasComment() ? "true" : "false";
      }
    }
    else if (cfg.matches("DeleteComment"))
    {
      if (cfg.isQuery())
      {
        // As with LoadSelectedSheet, the query form performs the deletion and returns an empty
        // string.
        this.workbook.deleteComment();
      }
    }
    else if (cfg.matches("CopyStyleWithValue"))
    {
      if (cfg.isQuery())
      {
        return this.workbook.isCopyStyleWithValue() ? "true" : "false";
      }
      this.workbook.setCopyStyleWithValue(cfg.getBoolean());
    }
    else
    {
      // These options are query-only; setting them falls through to the remaining options.
      if (cfg.matches("CellHasStyle") && cfg.isQuery())
      {
        return this.workbook.cellHasStyle() ? "true" : "false";
      }
      if (cfg.matches("RowHasStyle") && cfg.isQuery())
      {
        return this.workbook.rowHasStyle() ? "true" : "false";
      }
      if (cfg.matches("ColumnHasStyle") && cfg.isQuery())
      {
        return this.workbook.columnHasStyle() ? "true" : "false";
      }
      if (cfg.matches("CellHasDataValidation") && cfg.isQuery())
      {
        return this.workbook.cellHasDataValidation() ? "true" : "false";
      }
      if (cfg.matches("RowHasDataValidation") && cfg.isQuery())
      {
        return this.workbook.rowHasDataValidation() ? "true" : "false";
      }
      if (cfg.matches("ColumnHasDataValidation") && cfg.isQuery())
      {
        return this.workbook.columnHasDataValidation() ? "true" : "false";
      }
      if (cfg.matches("AllDimension"))
      {
        if (cfg.isQuery())
        {
          return this.workbook.getAllDimension();
        }
      }
      else if (cfg.matches("CopyPrinterSettings"))
      {
        if (!cfg.isQuery())
        {
          this.workbook.copyPrinterSettings(cfg.getInt());
        }
      }
      else if (cfg.matches("PrinterSettings"))
      {
        if (cfg.isQuery())
        {
          return this.workbook.getPrinterSettings();
        }
      }
      else if (cfg.matches("DirectCopy"))
      {
        if (cfg.isQuery())
        {
          return this.workbook.isDirectCopy() ? "true" : "false";
        }
        this.workbook.setDirectCopy(cfg.getBoolean());
      }
      else if (cfg.matches("RowValuesLastIndex"))
      {
        if (!cfg.isQuery())
        {
          // The integer argument picks the row, and the last index comes back as text; the query
          // form returns an empty string.
          return this.workbook.getRowValuesLastIndex(cfg.getInt()) + "";
        }
      }
      else if (cfg.matches("ColumnValuesLastIndex"))
      {
        if (!cfg.isQuery())
        {
          return this.workbook.getColumnValuesLastIndex(cfg.getInt()) + "";
        }
      }
      else if (cfg.matches("ExpandNamedRangeOnNextInsert"))
      {
        if (cfg.isQuery())
        {
          return this.workbook.getSettings().expandNamedRange + "";
        }
        this.workbook.getSettings().expandNamedRange = cfg.getBoolean();
      }
      else if (cfg.matches("RTFCodePage"))
      {
        if (!cfg.isQuery())
        {
          this.workbook.setRtfCodePage(cfg.getInt());
        }
      }
      else if (cfg.matches("DeleteOnSave"))
      {
        if (!cfg.isQuery())
        {
          this.workbook.setDeleteOnSave(cfg.getBoolean());
        }
      }
      else if (cfg.matches("ContainsImage"))
      {
        if (cfg.isQuery())
        {
          return this.workbook.containsImage() ? "true" : "false";
        }
      }
      else if (cfg.matches("CopyImage"))
      {
        if (!cfg.isQuery())
        {
          this.workbook.copyImage(cfg.getValue());
        }
      }
      else if (cfg.matches("ResetWorkbook"))
      {
        // Resets the existing workbook in either form, unlike reset(), which replaces the object
        // and drops the secondary workbook.
        this.workbook.reset();
      }
      else if (cfg.matches("ShowDataValidations"))
      {
        if (!cfg.isQuery())
        {
          this.workbook.setShowDataValidations(cfg.getBoolean());
        }
      }
      else {
        // Reached by any name that none of the branches above accept.
        throw new ExcelException(517, "Invalid Config: " + args);
      }
    }
    return "";
  }

  @Override
  public void reportError(int kind, String message)
  {
    // Without a listener, errors and notifications are dropped.
    if (this.listener != null)
    {
      this.listener.notifyStatus(kind, message);
    }
  }

  @Override
  public void notify(String name, String description, String[] parameters)
  {
    if (this.listener != null)
    {
      this.listener.notify(name, description, parameters);
    }
  }

  @Override
  public Object invoke(Object[] args)
  {
    String use = "";
    // Arguments after the first are joined with commas, so {"f", 1, "a"} gives "1,a", and a
    // single-element array gives an empty string.
    for (int i = 1; i < args.length; i++)
    {
      use = use + args[i];
      if (i != args.length - 1)
      {
        use = use + ",";
      }
    }
    // The one-slot array lets the listener write a reply into it. If nothing is written, invoke
    // returns an empty string.
    String[] result = {
      "" };
    notify((String)args[0], use, result);
    return result[0];
  }

  public void load(InputStream input)
  {
    // Loads into the current workbook; a later reset or onRefresh discards it.
    this.workbook.load(input);
  }

  public int readFlag(int packIndex)
  {
    return this.workbook.readFlag(packIndex);
  }
}
