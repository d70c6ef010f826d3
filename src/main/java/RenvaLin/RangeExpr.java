/*
 * Range operator (A1:B2) in a formula tree. intersect turns the two corner references, taken
 * directly or through names that target a single cell, into an ordered CellRange2 on one sheet, or
 * NONE when the corners cannot be paired. evaluateWith turns that range into a range reference or
 * an error, and onEnter registers it as a dependency of the entering cell. getText prints the
 * corners in order. resolve rebuilds the expression after a row or column edit, clamping a corner
 * that became a #REF! error onto the edited boundary.
 */
package RenvaLin;

class RangeExpr extends BinaryOperation {
   /**
    * Passed to adjustRef for the end corner in resolve, and carried into every RangeExpr that
    * resolve or clone builds.
    */
   private boolean flag = false;

   public RangeExpr(FormulaValue left, FormulaValue right, SpreadSheet sheet) {
      super(BinaryOperatorToken.RANGE, left, right, sheet);
   }

   public RangeExpr(FormulaValue left, FormulaValue right, SpreadSheet sheet, boolean flag) {
      super(BinaryOperatorToken.RANGE, left, right, sheet);
      this.flag = flag;
   }

   @Override
   protected Object evaluateWith(int row, int col, int sheetIndex, FormatCursor cursor) {
      CellRange2 range = this.intersect(row, col, sheetIndex);
      // NONE gives #VALUE!, for example when the corners sit on different sheets.
      if (range == CellRange2.NONE) {
         return ErrorValues.VALUE_ERROR;
      } else {
         // a range that contains the evaluating cell is only allowed when the cursor permits it
         return range.contains(sheetIndex, row, col) && !cursor.allowsCircular() ? ErrorValues.CIRCULAR_ERROR : new RangeReference(range, this.context);
      }
   }

   public CellRange2 intersect(int row, int col, int sheetIndex) {
      // Four operand shapes are paired: cell:cell, cell:name, name:cell and name:name, where each
      // name must target a CellReference; any other shape leaves a corner null and yields NONE.
      int swapRow = -1;
      int swapCol = -1;
      CellReference first = null;
      CellReference second = null;
      if (this.getLeft() instanceof CellReference && this.getRight() instanceof CellReference) {
         first = (CellReference)this.getLeft();
         second = (CellReference)this.getRight();
      } else if (this.getLeft() instanceof CellReference && this.getRight() instanceof NamedRef) {
         if (((NamedRef)this.getRight()).getTarget() instanceof CellReference) {
            first = (CellReference)this.getLeft();
            second = (CellReference)((NamedRef)this.getRight()).getTarget();
         }
      } else if (this.getLeft() instanceof NamedRef && this.getRight() instanceof CellReference) {
         if (((NamedRef)this.getLeft()).getTarget() instanceof CellReference) {
            first = (CellReference)((NamedRef)this.getLeft()).getTarget();
            second = (CellReference)this.getRight();
         }
      } else if (this.getLeft() instanceof NamedRef && this.getRight() instanceof NamedRef && ((NamedRef)this.getLeft()).getTarget() instanceof CellReference && ((NamedRef)this.getRight()).getTarget() instanceof CellReference) {
         first = (CellReference)((NamedRef)this.getLeft()).getTarget();
         second = (CellReference)((NamedRef)this.getRight()).getTarget();
      }

      if (first == null || second == null) {
         return CellRange2.NONE;
      } else {
         int firstRow = -1;
         int firstCol = -1;
         int lastRow = -1;
         int lastCol = -1;
         // A first corner without its own sheet (-1) falls back to the evaluating sheet; a second
         // corner with -1 is accepted against any sheet, and the range always uses the first
         // corner's sheet.
         int sheet = first.getSheetIndex();
         if (sheet == -1) {
            sheet = sheetIndex;
         }

         int otherSheet = second.getSheetIndex();
         if (sheet != -1 && otherSheet != -1 && sheet != otherSheet) {
            return CellRange2.NONE;
         } else if (StringUtil.isEmpty(this.context.context.getSheetName(sheet))) {
            return CellRange2.NONE;
         } else {
            // resolve makes each part absolute against the evaluating cell; -1 marks a missing
            // part, which the whole-row and whole-column checks below depend on.
            firstRow = first.getRowRef().resolve(row);
            firstCol = first.getColRef().resolve(col);
            lastRow = second.getRowRef().resolve(row);
            lastCol = second.getColRef().resolve(col);
            // Whole-column and whole-row spans are bounded by these values; e.g. A:A on a sheet
            // whose last row is 99 becomes rows 0 to 99 of column 0.
            int maxRow = this.context.context.getLastRow(sheet);
            int maxCol = this.context.context.getLastColumn(sheet);
            // whole-column reference: span every row of the sheet
            if (firstRow == -1 && lastRow == -1) {
               firstRow = 0;
               lastRow = maxRow;
            }

            // whole-row reference: span every column of the sheet
            if (firstCol == -1 && lastCol == -1) {
               firstCol = 0;
               lastCol = maxCol;
            }

            // Corners may be given in any order: C5:A1 normalizes to rows 0..4 and columns 0..2.
            if (firstRow > lastRow) {
               swapRow = firstRow;
               firstRow = lastRow;
               lastRow = swapRow;
            }

            if (firstCol > lastCol) {
               swapCol = firstCol;
               firstCol = lastCol;
               lastCol = swapCol;
            }

            // a range may reach past the used cells, up to the sheet's grid (1048576 rows, 16384 columns)
            if (ExcelUtils.inBounds(1048575, 16383, firstRow, firstCol) && ExcelUtils.inBounds(1048575, 16383, lastRow, lastCol)) {
               return new CellRange2(sheet, firstRow, firstCol, lastRow, lastCol);
            } else {
               return CellRange2.NONE;
            }
         }
      }
   }

   /**
    * Affects only later resolve results and clones; intersect and getText do not read it.
    */
   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   @Override
   public String getText(int row, int col, int sheetIndex) {
      // Only a plain cell:cell range is formatted here; names and other operands use the
      // superclass text. firstOf picks, separately for rows and columns, which corner's part is
      // printed first, and only the start may carry a sheet prefix because the end passes -1.
      if (!(this.getLeft() instanceof CellReference) || !(this.getRight() instanceof CellReference)) {
         return super.getText(row, col, sheetIndex);
      } else {
         CellReference first = (CellReference)this.getLeft();
         CellReference second = (CellReference)this.getRight();
         CellRefPart startRow = CellRefPart.firstOf(first.getRowRef(), second.getRowRef(), row, this.context.inReadMode);
         CellRefPart endRow = startRow == first.getRowRef() ? second.getRowRef() : first.getRowRef();
         CellRefPart startCol = CellRefPart.firstOf(first.getColRef(), second.getColRef(), col, this.context.inReadMode);
         CellRefPart endCol = startCol == first.getColRef() ? second.getColRef() : first.getColRef();
         StringBuffer text = new StringBuffer();
         text.append(CellReference.formatRef(startRow, startCol, row, col, first.getSheetIndex(), sheetIndex, this.context));
         text.append(":");
         text.append(CellReference.formatRef(endRow, endCol, row, col, -1, sheetIndex, this.context));
         return text.toString();
      }
   }

   public int resolveIndex(int defaultIndex) {
      // Sheet of the left operand, looked up through a name that targets a cell, or through a name
      // that targets a range by its left cell; -1 or any other shape falls back to defaultIndex.
      int index = -1;
      if (this.getLeft() instanceof CellReference) {
         index = ((CellReference)this.getLeft()).getSheetIndex();
      } else if (this.getLeft() instanceof NamedRef) {
         FormulaValue target = ((NamedRef)this.getLeft()).getTarget();
         if (target instanceof CellReference) {
            index = ((CellReference)target).getSheetIndex();
         } else if (target instanceof RangeExpr) {
            FormulaValue start = ((RangeExpr)target).getLeft();
            if (start instanceof CellReference) {
               index = ((CellReference)start).getSheetIndex();
            }
         }
      }

      if (index == -1) {
         index = defaultIndex;
      }

      return index;
   }

   @Override
   public FormulaValue resolve(int row, int col, int sheetIndex) {
      // Edit type 1 adjusts columns and type 4 rows; any other type leaves both corners unchanged.
      RangeChange edit = this.context.getLastEdit();
      CellReference first = null;
      CellReference second = null;
      boolean readMode = this.context.inReadMode;
      if (this.getLeft() instanceof CellReference) {
         first = (CellReference)this.getLeft();
      } else if (this.getLeft() instanceof NamedRef) {
         FormulaValue target = ((NamedRef)this.getLeft()).getTarget();
         if (target instanceof CellReference) {
            first = (CellReference)target;
         }
      }

      if (this.getRight() instanceof CellReference) {
         second = (CellReference)this.getRight();
      } else if (this.getRight() instanceof NamedRef) {
         FormulaValue target = ((NamedRef)this.getRight()).getTarget();
         if (target instanceof CellReference) {
            second = (CellReference)target;
         }
      }

      // Corners are adjusted only when both resolve to cells; otherwise a copy with the same
      // operands is returned.
      if (first != null && second != null) {
         CellRefPart startRow = first.getRowRef();
         CellRefPart startCol = first.getColRef();
         CellRefPart endRow = second.getRowRef();
         CellRefPart endCol = second.getColRef();
         CellRefPart firstRow = CellRefPart.firstOf(startRow, endRow, row, readMode);
         int sheet = this.resolveIndex(sheetIndex);
         // order the corners so the start holds the lower row and column
         if (startRow != firstRow) {
            CellRefPart tmpRow = startRow;
            startRow = endRow;
            endRow = tmpRow;
         }

         CellRefPart firstCol = CellRefPart.firstOf(startCol, endCol, col, readMode);
         if (startCol != firstCol) {
            CellRefPart tmpCol = startCol;
            startCol = endCol;
            endCol = tmpCol;
         }

         // setValue below changes the CellRefPart objects taken from the operands, and every
         // returned RangeExpr reuses those same operands.
         CellReference startRef = new CellReference(startRow, startCol, sheet, this.context);
         CellReference endRef = new CellReference(endRow, endCol, sheet, this.context);
         // The start resolves normally, while the end goes through adjustRef with flag; each
         // result is then checked for a #REF! constant.
         FormulaValue startResult = startRef.resolve(row, col, sheetIndex);
         FormulaValue endResult = endRef.adjustRef(row, col, sheetIndex, this.flag);
         boolean startInvalid = this.isRefError(startResult);
         boolean endInvalid = this.isRefError(endResult);
         if (startInvalid && endInvalid) {
            // With both corners invalid, no range is left to keep, so the start's #REF! result is
            // returned unchanged.
            return startResult;
         } else if (startInvalid) {
            // pull the start corner onto the edited boundary
            if (edit.getType() == 1) {
               if (startCol.isRelative()) {
                  // Relative parts hold offsets from the formula cell, so the formula's moved
                  // position is subtracted. Example: position 3, count 2, formula in column 10:
                  // movedBase gives 8 and the start becomes 3 - 8 = -5.
                  startCol.setValue(edit.getPosition() - this.movedBase(col, sheetIndex, edit));
               } else {
                  startCol.setValue(edit.getPosition());
               }
            } else if (edit.getType() == 4) {
               if (startRow.isRelative()) {
                  startRow.setValue(edit.getPosition() - this.movedBase(row, sheetIndex, edit));
               } else {
                  startRow.setValue(edit.getPosition());
               }
            }

            return new RangeExpr(this.getLeft(), this.getRight(), this.context, this.flag);
         } else {
            // pull the end corner back before the edited boundary
            if (endInvalid) {
               if (edit.getType() == 1) {
                  if (endCol.isRelative()) {
                     // The end lands on the column just before the edited position: an absolute
                     // column 2 for position 3, or the offset 2 - 8 = -6 for the formula in column
                     // 10 above.
                     endCol.setValue(edit.getPosition() - 1 - this.movedBase(col, sheetIndex, edit));
                  } else {
                     endCol.setValue(edit.getPosition() - 1);
                  }
               } else if (edit.getType() == 4) {
                  if (endRow.isRelative()) {
                     endRow.setValue(edit.getPosition() - 1 - this.movedBase(row, sheetIndex, edit));
                  } else {
                     endRow.setValue(edit.getPosition() - 1);
                  }
               }
            }

            return new RangeExpr(this.getLeft(), this.getRight(), this.context, this.flag);
         }
      } else {
         return new RangeExpr(this.getLeft(), this.getRight(), this.context, this.flag);
      }
   }

   // the formula cell's own row/column after the deletion: it moves up/left when it lies behind the deleted block
   private int movedBase(int base, int sheetIndex, RangeChange edit) {
      // Example: position 2, count 3: row 5 satisfies 5 >= 5 and becomes 2, while row 4 stays 4;
      // an edit on another sheet changes nothing.
      return edit.getSheet() == sheetIndex && base >= edit.getPosition() + edit.getCount() ? base - edit.getCount() : base;
   }

   private boolean isRefError(FormulaValue value) {
      // Compares by identity against the REF_ERROR constant.
      return value instanceof ConstantExpression && ((ConstantExpression)value).getValue() == ErrorValues.REF_ERROR;
   }

   @Override
   public void onEnter(SpreadSheet.Cell cell) {
      this.resolveIndex(cell.sheet);
      // Records the cell as depending on the intersected range; NONE adds nothing.
      CellRange2 range = this.intersect(cell.row, cell.col, cell.sheet);
      if (range != CellRange2.NONE) {
         this.context.dependencies.add(cell, range);
      }
   }

   @Override
   protected Object clone() throws CloneNotSupportedException {
      // Both operands are cloned and flag is carried over.
      return new RangeExpr((FormulaValue)this.getLeft().clone(), (FormulaValue)this.getRight().clone(), this.context, this.flag);
   }

   @Override
   public void validate() throws FormulaParseException {
      // Null operands are skipped; each operand that is present validates itself.
      if (this.getLeft() != null) {
         this.getLeft().validate();
      }

      if (this.getRight() != null) {
         this.getRight().validate();
      }

   }
}
