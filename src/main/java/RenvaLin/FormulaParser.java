/*
 * Parses one spreadsheet formula into a tree of FormulaValue nodes using an operator-precedence
 * scheme. Operands and operators wait on two stacks, and reduceOperators folds the top operators
 * into UnaryOperation and BinaryOperation nodes whenever a new operator or a closing parenthesis
 * arrives. A bit mask records what the previous token was, so each token is accepted or rejected
 * by its position. parse recognizes function calls, parenthesized groups, array constants, defined
 * names, and A1 or R1C1 references and ranges, choosing the reference helper by the sheet's
 * inReadMode flag. Every syntax error found by parse goes through SpreadsheetUtils.parseError.
 */
package RenvaLin;

import java.util.Vector;

public class FormulaParser
{
  // state bits: 1 = start of expression, 2 = after an operator, 4 = after an operand, 8 = inside an argument list
  private int state;
  private TokenScanner tokenizer;
  /**
   * Pending operands, each a FormulaValue; a successful parse ends with exactly one left.
   */
  private Vector operands;
  /**
   * Pending operators: Tokens, ContextFreeFunction entries waiting for their ')', and, while an
   * array constant is being read, its raw item values.
   */
  private Vector operators;
  /**
   * Builds every node and resolves names, sheets and functions.
   */
  private SpreadSheet context;
  private Logger trace;

  public void reset()
  {
  }

  public void setTrace(Logger listener)
  {
    trace = listener;
  }

  /**
   * state stays 0 until parse sets it. parse replaces the tokenizer and both stacks held in
   * fields, so one instance must not parse two formulas at once.
   */
  public FormulaParser(SpreadSheet spreadSheet)
  {
    state = 0;

    context = spreadSheet;
  }

  /**
   * Returns null for a null or empty formula. sheet is used for name lookup. row and col are the
   * current cell, on the same 0-based scale as parsed rows, and relative A1 references are
   * measured from them.
   */
  public FormulaValue parse(int sheet, int row, int col, String formula)
    throws FormulaException
  {
    if ((formula == null) || (formula.length() <= 0)) return null;

    // A fresh tokenizer and fresh stacks discard whatever the previous formula left behind.
    tokenizer = new TokenScanner(formula);

    operands = new Vector();
    operators = new Vector();
    state = 1;

    // Computed once and handed to every parseError call below.
    boolean bool = !context.continueOnError;
    if (trace != null) trace.log("[" + row + ", " + col + "], Start : " + formula + "\r\n");
    String token;
    tokens:
    while ((token = tokenizer.nextToken()) != null)
    {
      // '(' is valid only where an operand may start. The pushed marker stays until the matching
      // ')', and state 1 lets an empty group be detected there.
      if (token.equals("(")) {
        if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
            "Unexpected operand encountered. Offset: " + tokenizer
            .getPosition(), formula, trace);
        operators.add(Token.DEFAULT_TYPE);
        state = 1; continue;
      }
      // TRUE and FALSE match in any letter case and become BooleanValue2 in the final else branch.
      if ((!token.toUpperCase().equals("TRUE")) && (!token.toUpperCase().equals("FALSE"))) {
        if (SpreadsheetUtils.isQuotedString(token))
        {
          // Drops the outer quotes and collapses doubled quotes, so the token "a""b" yields a"b.
          String text = token.substring(1, token.length() - 
            1).replaceAll("\"\"", "\"");
          StringPtg stringToken = new StringPtg(text, context);
          operands.add(stringToken);
          state = 4;
        }
        else if (token.equals(")"))
        {
          // An empty last argument, as in F(1,) where ')' follows the comma in state 10, becomes
          // ZERO_VALUE so the count below still includes it.
          if ((hasState(8)) && (hasState(2))) {
            operands.add(FormulaValue.ZERO_VALUE);
            state = 4;
          }

          // After an operator, ')' is an error unless the innermost open item is a function; for
          // example (1+) fails here.
          if ((hasState(2)) && (operators.size() > 0) && (!(operators.lastElement() instanceof ContextFreeFunction))) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_PARENTHESIS, 
              "Unexpected closing parenthesis encountered. Offset: " + 
              tokenizer.getPosition(), formula, trace);
          // ALT_TYPE is never stacked. It only makes pushOperator fold the pending operators of
          // its type code or higher, collapsing the last argument or the group body into one
          // operand.
          pushOperator(Token.ALT_TYPE, true);

          // Argument count: 1 for the final operand, or 0 when ')' directly follows '(' (bit 1),
          // plus one for each separator on top of the stack. For SUM(1,2,3), two separators give
          // 3.
          int i = 1;
          if (hasState(1)) i = 0;

          while ((operators.size() > 0) && ((operators.lastElement() instanceof ArgumentSeparatorToken)))
          {
            operators.removeElementAt(operators.size() - 1);
            i++;
          }

          // Operands are written into the array from its end, so arguments keep source order. If
          // the operand stack runs dry early, the leading slots stay null.
          FormulaValue[] parseError = new FormulaValue[0];
          if (i > 0) { parseError = new FormulaValue[i];
            for (int j = 0; (operands.size() > 0) && 
              (j < i); j++) parseError[(i - j - 1)] = ((FormulaValue)popLast(operands));
          }

          // Several comma-separated items with no function, as in (1,2), have no call to attach
          // to.
          if ((i > 1) && (operators.size() > 0) && (!(operators.lastElement() instanceof ContextFreeFunction))) return SpreadsheetUtils.parseError(bool, ErrorCodes.MISSING_FUNCTION_NAME, 
              "Missing function name. Offset: " + tokenizer
              .getPosition(), formula, trace);

          // The function entry found below the separators receives the argument array, checked
          // against its minimum and maximum counts.
          if ((operators.size() > 0) && ((operators.lastElement() instanceof ContextFreeFunction)))
          {
            ContextFreeFunction parseError1 = (ContextFreeFunction)popLast(operators);

            if (parseError.length > parseError1.getMaxArgs()) return SpreadsheetUtils.parseError(bool, ErrorCodes.TOO_MANY_ARGUMENTS, 
                "Too much arguments. Offset: " + tokenizer
                .getPosition(), formula, trace);

            if (parseError.length < parseError1.getMinArgs()) return SpreadsheetUtils.parseError(bool, ErrorCodes.MISSING_ARGUMENTS, 
                "Missing arguments. Offset: " + tokenizer
                .getPosition(), formula, trace);

            FunctionExpression expression = new FunctionExpression(parseError1, parseError, context);

            operands.addElement(expression);
          }
          else if ((operators.size() == 0) || ((operators.size() > 0) && (!(operators.lastElement() instanceof ParenToken))) || (parseError.length == 0))
          {
            // Reached when no ParenToken is on top or the group is empty, so () or a ')' with no
            // open '(' fails here.
            return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_PARENTHESIS, 
              "Unexpected closing parentheses. Offset: " + 
              tokenizer.getPosition(), formula, trace);
          }
          else
          {
            // Removes the parenthesis marker and wraps the single operand, so the grouping stays
            // in the tree.
            operators.removeElementAt(operators.size() - 1);

            ParenthesizedExpr expr1 = new ParenthesizedExpr(parseError[0], context);
            operands.addElement(expr1);
          }

          state = 4;
        }
        else if (token.equals(","))
        {
          // A comma right after a call's '(' or after another comma, as in F(,1) or F(1,,2),
          // supplies ZERO_VALUE for the empty argument.
          if ((hasState(8)) && ((hasState(2)) || (hasState(1)))) {
            operands.addElement(FormulaValue.ZERO_VALUE);
            state = 4;
          }

          // Outside an argument list, a comma after an operator, as in 1+,2, is an error.
          if (hasState(2)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_COMMA, 
              "Unexpected comma encountered. Offset: " + tokenizer
              .getPosition(), formula, trace);
          // Folding first turns the finished argument into a single operand before the comma's
          // token is stacked. State 10 then means inside an argument list, right after a
          // separator.
          pushOperator(Token.OTHER_TYPE, true);

          state = 10;
        }
        else if (token.equals("{"))
        {
          if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
            "Unexpected operand encountered. Offset: " + tokenizer
            .getPosition(), formula, trace);

          // array items are collected on the operator stack until the closing bracket
          int k = 0; int m = 0; int i = 0;
          // k counts finished rows, m is the item count of the first row, and i counts items in
          // the current row; every later row must match m.
          String item;
          while ((item = tokenizer.nextToken()) != null) {
            // A prefix operator token makes the next token the item. Only UNARY_MINUS changes the
            // value, by negating a number; any other prefix is dropped.
            Token prefix = SpreadsheetUtils.findConstant(item, 1);
            if (null != prefix) if ((item = tokenizer.nextToken()) == null) {
                return SpreadsheetUtils.parseError(bool, ErrorCodes.INVALID_ARRAY_CONSTANT, "Missing closing bracket for array constant. Offset: " + 
                  tokenizer.getPosition(), formula, trace);
              }
            // The parsed value is read back from the one-element array passed to tryParseDouble.
            if (SpreadsheetUtils.isNumber(item)) {
              double[] number = { 0.0D };
              ExcelUtils.tryParseDouble(item, number);

              operators.addElement(number[0]);
            }
            else if (SpreadsheetUtils.isQuotedString(item)) {
              operators.addElement(item.substring(1, item.length() - 
                1).replaceAll("\"\"", "\""));
            } else {
              ErrorValues errorValue = ErrorValues.fromString(item);
              if (errorValue != null) { operators.addElement(errorValue); }
              else {
                if (item.toUpperCase().equals("TRUE")) { operators.addElement(true); }
                else {
                  if (item.toUpperCase().equals("FALSE"))
                    operators.addElement(false);
                  else {
                    return SpreadsheetUtils.parseError(bool, ErrorCodes.INVALID_ARRAY_CONSTANT, "Invalid token encountered in array constant. Offset: " + 
                      tokenizer.getPosition(), formula, trace);
                  }
                }
              }
            }
            if (prefix == UnaryOperatorToken.UNARY_MINUS) {
              Object value = popLast(operators);
              // Negation applies only to a numeric item, so a minus before a string or boolean
              // item is rejected.
              if (!(value instanceof Double)) return SpreadsheetUtils.parseError(bool, ErrorCodes.INVALID_ARRAY_CONSTANT, "Invalid token encountered in array constant. Offset: " + 
                  tokenizer.getPosition(), formula, trace);
              double d = ((Double)value).doubleValue();
              operators.addElement(d * 
                -1.0D);
            }

            String separator;
            if ((separator = tokenizer.nextToken()) == null) return SpreadsheetUtils.parseError(bool, ErrorCodes.INVALID_ARRAY_CONSTANT, "Invalid token encountered in array constant. Offset: " + 
                tokenizer.getPosition(), formula, trace);

            // Trace for {1,2;3,4}: after 2, ';' makes i=2, k=1, m=2 and resets i; after 4, '}'
            // makes k=2 and i=2, which matches m.
            if (separator.equals(",")) { i++; continue; }
            if (separator.equals(";")) { i++; k++;
              if (m == 0) m = i;
              else if (i != m) {
                return SpreadsheetUtils.parseError(bool, ErrorCodes.INCONSISTENT_ARRAY_ROWS, "The number of items in the rows of the array constant are not consistent. Offset: " + tokenizer
                  .getPosition(), formula, trace);
              }
              i = 0; continue;
            }if (separator.equals("}")) {
              k++; i++;
              if (m == 0) m = i;
              else if (i != m)
                return SpreadsheetUtils.parseError(bool, ErrorCodes.INCONSISTENT_ARRAY_ROWS, "The number of items in the rows of the array constant are not consistent. Offset: " + tokenizer
                  .getPosition(), formula, trace);

              // Pops exactly k*m items, filling rows and columns from the end so that values[0][0]
              // is the first item. For {1,2;3,4} this gives [[1,2],[3,4]] and leaves the operator
              // entries below untouched.
              Object[][] values = new Object[k][];
              for (int n = k - 1; n >= 0; n--) {
                values[n] = new Object[m];
                for (int j = m - 1; j >= 0; j--) {
                  values[n][j] = popLast(operators);
                }
              }

              ArrayConstant array = new ArrayConstant(values, context);

              operands.addElement(array);
              state = 4;
              // Resumes the outer token loop. Leaving the inner loop any other way means the input
              // ended before '}'.
              continue tokens;
            }

          }

          return SpreadsheetUtils.parseError(bool, ErrorCodes.INVALID_ARRAY_CONSTANT, "Missing closing bracket for array constant. Offset: " + 
            tokenizer.getPosition(), formula, trace);
        }
        else if (SpreadsheetUtils.isNumber(token)) {
          // A number directly after an operand, as in 1 2, is rejected. The same check guards
          // error constants, names, references and function names below.
          if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
            "Unexpected operand encountered. Offset: " + tokenizer
            .getPosition(), formula, trace);
          double[] number = { 0.0D };
          ExcelUtils.tryParseDouble(token, number);

          NumericValue numericValue = new NumericValue(number[0], context);
          operands.addElement(numericValue);
          state = 4;
        }
        else {
          // Error literals recognized by ErrorValues.fromString become constant operands.
          ErrorValues errorValue = ErrorValues.fromString(token);
          if (errorValue != null) {
            if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
                "Unexpected operand encountered. Offset: " + tokenizer
                .getPosition(), formula, trace);
            ConstantExpression constant = new ConstantExpression(errorValue, context);
            operands.addElement(constant);
            state = 4; } else {
            // A defined name is tried before operators and references, so it wins over a cell
            // reference spelled the same way. An unresolved name falls through to the checks
            // below.
            if (SpreadsheetUtils.isValidName(token)) {
              FormulaValue named = context.resolveName(token, sheet);
              if (named != null) {
                if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
                    "Unexpected operand encountered. Offset: " + tokenizer
                    .getPosition(), formula, trace);
                operands.addElement(named);
                state = 4; continue;
              }
            }
            if (SpreadsheetUtils.isQuotedString(token)) {
              if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
                "Unexpected operand encountered. Offset: " + tokenizer
                .getPosition(), formula, trace);

              String text = token.replaceAll("\"\"", "\"");

              StringPtg stringToken = new StringPtg(text, context);
              operands.addElement(stringToken);
              state = 4;
            }
            else
            {
              // Prefix operators are accepted only where an operand may start. They are pushed
              // without folding so they bind to the operand that follows, and state 2 then
              // requires that operand.
              if (!hasState(4)) {
                Token prefixOperator = SpreadsheetUtils.findConstant(token, 1);
                if (null != prefixOperator) {
                  pushOperator(prefixOperator, false);
                  state = 2; continue;
                }
              }
              Token postfixOperator;
              // A postfix operator needs an operand before it. Afterwards the expression still
              // counts as an operand, hence state 4.
              if ((postfixOperator = SpreadsheetUtils.findConstant(token, 2)) != 
                null)
              {
                if (!hasState(4))
                {
                  return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERATOR, 
                    "Unexpected operator encountered. Offset: " + 
                    tokenizer.getPosition(), formula, trace);
                }
                pushOperator(postfixOperator, true);

                state = 4; continue;
              }
              Token infixOperator;
              // Infix operators also need a left operand. Folding before the push groups them by
              // type code, and state 2 then requires a right operand.
              if ((infixOperator = SpreadsheetUtils.findConstant(token, 3)) != 
                null)
              {
                if (!hasState(4))
                {
                  return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERATOR, 
                    "Unexpected operator encountered. Offset: " + 
                    tokenizer.getPosition(), formula, trace);
                }
                pushOperator(infixOperator, true);
                state = 2;

                continue;
              }
              FormulaValue reference;
              // a name followed by '(' is a function call even when it spells a cell (LOG10, ATAN2)
              if (!isFollowedByParen() && (reference = parseRangeOperand(token, sheet, row, col)) != null) {
                if (hasState(4)) return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERAND, 
                    "Unexpected operand encountered. Offset: " + tokenizer
                    .getPosition(), formula, trace);
                operands.addElement(reference);

                state = 4; continue;
              }
              ContextFreeFunction function;
              // A known function name must be followed by '('. The function is then stacked, and
              // state 9 opens its argument list.
              if ((function = context.getErrorHandler().findFunction(token)) != 
                null)
              {
                if (hasState(4)) {
                  return SpreadsheetUtils.parseError(bool, 
                    ErrorCodes.UNEXPECTED_OPERAND, "Unexpected operand encountered. Offset: " + tokenizer
                    .getPosition(), formula, trace);
                }
                if ("(".equals(tokenizer.nextToken()))
                {
                  operators.addElement(function);
                  state = 9; continue;
                }
                // As in isFollowedByParen, resetLength undoes the read of the peeked token. The
                // bare name then falls through to the unexpected-token error.
                tokenizer.resetLength();

                state = 4;
              }
              return SpreadsheetUtils.parseError(bool, ErrorCodes.UNEXPECTED_OPERATOR, 
                "Unexpected token encountered. Offset: " + tokenizer
                .getPosition(), formula, trace);
            }
          }
        }
      }
      else {
        BooleanValue2 booleanValue = new BooleanValue2(token.toUpperCase().equals("TRUE"), context);
        operands.add(booleanValue);
        state = 4;
      }
    }
    // A trailing operator, as in 1+, leaves bit 2 set.
    if (hasState(2)) return SpreadsheetUtils.parseError(bool, 
        ErrorCodes.UNEXPECTED_OPERATOR, "Unexpected operator encountered. Offset: " + tokenizer
        .getPosition(), formula, trace);
    // Type code 0 folds every remaining operator token. Anything it cannot consume, such as an
    // unclosed function call, stays on the stack and is reported.
    reduceOperators(0);
    if (operators.size() > 0) return SpreadsheetUtils.parseError(bool, 
        ErrorCodes.UNEXPECTED_OPERATOR, "Unexpected operator encountered. Offset: " + tokenizer
        .getPosition(), formula, trace);
    // More than one operand left means two operands were never joined by an operator.
    if (operands.size() > 1) return SpreadsheetUtils.parseError(bool, 
        ErrorCodes.UNEXPECTED_OPERAND, "Unexpected operand encountered. Offset: " + tokenizer
        .getPosition(), formula, trace);
    if (operands.size() > 0) { return (FormulaValue)popLast(operands); }

    return SpreadsheetUtils.parseError(bool, 
      ErrorCodes.UNRECOGNIZED_FORMULA, "Unrecognized formula.", formula, trace);
  }

  /**
   * Parses A1 text with an optional Sheet! prefix. Parts are stored 0-based, and a relative part
   * holds the offset from the current cell: with row 4, B7 gives row 6-4=2, while $B$7 keeps
   * absolute row 6. allowDefault lets a missing row or column become CellRefPart.ANY, as for the
   * ends of A:C. Returns null for text that is not a reference, and a #REF constant for an unknown
   * sheet.
   */
  private FormulaValue parseCellReference(String s, int row, int col, boolean allowDefault)
    throws FormulaException
  {
    if (s.length() <= 0) return null;

    boolean rowRelative = false;
    boolean colRelative = false;
    boolean dollar = false;
    boolean hasColumn = false;
    boolean hasRow = false;
    String colText = null;
    String rowText = null;

    String sheetName = null;
    int index;
    if ((index = s.indexOf('!')) > -1) {
      sheetName = s.substring(0, index);
      // Text ending in '!' leaves nothing to parse and yields null below.
      s = index + 1 < s.length() ? s.substring(index + 1) : "";
    }
    if (s.length() <= 0) return null;
    int pos = 0;
    String upper = s.toUpperCase();
    if (upper.charAt(0) == '$') { pos++;
      dollar = true; }
    if ((pos < upper.length()) && 
      (SpreadsheetUtils.isLetter(upper.charAt(pos)))) {
      int start = pos;
      // A leading '$' moves pos to 1 and makes the column absolute. dollar is then cleared so that
      // a second '$' can mark the row.
      colRelative = pos == 0;
      hasColumn = true;
      pos++; while ((pos < upper.length()) && (SpreadsheetUtils.isLetter(upper.charAt(pos)))) pos++;
      colText = upper.substring(start, pos);
      dollar = false;
    }
    // Column letters are limited to three.
    if ((colText != null) && (colText.length() > 3)) return null;
    if ((pos < upper.length()) && (upper.charAt(pos) == '$')) {
      // Two '$' signs with no letters between them do not form a reference.
      if (dollar) return null;
      pos++;
      dollar = true;
    }

    if ((pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos)))) {
      int start = pos;
      pos++;
      hasRow = true;
      // A '$' before the digits, including a row-only text like $1, makes the row absolute.
      rowRelative = !dollar;
      for (; (pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos))); pos++);
      rowText = upper.substring(start, pos);
    }
    if (pos != upper.length()) return null;
    CellRefPart rowPart;
    if (hasRow) {
      // A digit run beyond int range makes Integer.parseInt throw NumberFormatException.
      int num = Integer.parseInt(rowText) - 1;
      if (rowRelative) num -= row;
      rowPart = new CellRefPart(num, rowRelative);
    } else {
      if (!allowDefault) return null;
      rowPart = CellRefPart.ANY;
    }
    CellRefPart colPart;
    if (hasColumn) {
      int num = SpreadsheetUtils.columnLettersToIndex(colText);
      if (colRelative) num -= col;
      colPart = new CellRefPart(num, colRelative);
    } else {
      if (!allowDefault) return null;
      colPart = CellRefPart.ANY;
    }
    // -1 in the result means no sheet was named.
    int num = -1;
    if (sheetName != null) {
      // A text like !A1 has an empty sheet name and is not a reference. An unknown sheet still
      // yields a #REF operand, so parsing continues.
      if (sheetName.length() <= 0) {
        return null;
      }

      String unquoted = SpreadsheetUtils.unquoteSheetName(sheetName);
      num = this.context.context.indexOfSheet(unquoted);
      if (num == -1) {
        return new ConstantExpression(ErrorValues.REF_ERROR, this.context);
      }
    }
    return new CellReference(rowPart, colPart, num, this.context);
  }

  /**
   * Parses R1C1 text. Plain numbers are 1-based and stored minus one; bracketed numbers are signed
   * offsets kept as given; R or C with no number is offset 0, the current row or column. For
   * example, R2C[-1] gives absolute row 1 and column offset -1, and RC is the current cell. Empty
   * brackets, a bare sign and leftover text return null. Defaults and sheet handling work as in
   * parseCellReference.
   */
  private FormulaValue parseR1C1Reference(String s, boolean allowDefault)
    throws FormulaException
  {
    if (s.length() <= 0) return null;

    boolean rowRelative = false;
    boolean colRelative = false;
    boolean hasColumn = false;
    boolean hasRow = false;
    boolean open = false;
    String colText = null;
    String rowText = null;

    String sheetName = null;
    int index;
    if ((index = s.indexOf('!')) > -1) {
      sheetName = s.substring(0, index);
      s = index + 1 < s.length() ? s.substring(index + 1) : "";
    }
    if (s.length() <= 0) return null;
    int pos = 0;
    String upper = s.toUpperCase();

    if (upper.charAt(0) == 'R') { pos++;
      hasRow = true;
      int start = pos;
      if ((pos < upper.length()) && (upper.charAt(pos) == '[')) {

        pos++;
        start = pos;
        rowRelative = true;
        open = true;

        if ((pos < upper.length()) && ((upper.charAt(pos) == '+') || (upper.charAt(pos) == '-'))) pos++;
      }
      if ((pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos)))) {
        pos++; while ((pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos)))) pos++;
      }
      rowText = upper.substring(start, pos);
      if ((pos < upper.length()) && (upper.charAt(pos) == ']') && (open)) {
        pos++;
        open = false;
      }
    }

    if ((pos < upper.length()) && (upper.charAt(pos) == 'C')) { pos++;
      hasColumn = true;
      int start = pos;
      // A column bracket opens only if the row bracket was closed, so in R[1C[2] the second '[' is
      // left unconsumed and the text is rejected.
      if ((pos < upper.length()) && (upper.charAt(pos) == '[') && (!open)) {
        pos++;
        start = pos;
        open = true;
        colRelative = true;
        if ((pos < upper.length()) && ((upper.charAt(pos) == '+') || (upper.charAt(pos) == '-'))) pos++;
      }
      if ((pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos)))) {
        pos++; while ((pos < upper.length()) && (SpreadsheetUtils.isDigit(upper.charAt(pos)))) pos++;
      }
      colText = upper.substring(start, pos);
      if ((pos < upper.length()) && (upper.charAt(pos) == ']') && (open)) {
        pos++;
        open = false;
      }
    }

    if (pos != upper.length()) return null;
    CellRefPart rowPart;
    if (hasRow) {
      // R with no digits and no bracket means the current row, while R[] is rejected.
      if (rowText.equals("")) {
        if (rowRelative) { return null; }
        rowPart = new CellRefPart(0, true);
      } else {
        if (rowText.equals("+") || rowText.equals("-")) return null;
        int number = Integer.parseInt(rowText);
        if (!rowRelative) number--;
        rowPart = new CellRefPart(number, rowRelative);
      }
    }
    else {
      if (!allowDefault) return null;
      rowPart = CellRefPart.ANY;
    }
    CellRefPart colPart;
    if (hasColumn) {
      if (colText.equals("")) {
        if (colRelative) { return null; }
        colPart = new CellRefPart(0, true);
      } else {
        if (colText.equals("+") || colText.equals("-")) return null;
        int number = Integer.parseInt(colText);
        if (!colRelative) number--;
        colPart = new CellRefPart(number, colRelative);
      }
    }
    else {
      if (!allowDefault) return null;
      colPart = CellRefPart.ANY;
    }
    int sheetIndex = -1;
    if (sheetName != null) {
      if (sheetName.length() <= 0) {
        return null;
      }
      sheetIndex = context.context.indexOfSheet(SpreadsheetUtils.unquoteSheetName(sheetName));

      if (sheetIndex == -1) {
        return new ConstantExpression(ErrorValues.REF_ERROR, context);
      }
    }
    return new CellReference(rowPart, colPart, sheetIndex, context);
  }

  /**
   * Without ':', the text must be one complete reference, with no defaults. With ':', it splits at
   * the first colon, and each trimmed side is parsed as a reference that may omit its row or
   * column, or else is looked up as a defined name. For example, A:C yields two references whose
   * row part is CellRefPart.ANY. Returns null unless both sides resolve and their parts pass
   * CellRefPart.isCompatible.
   */
  FormulaValue parseRangeOperand(String s, int sheet, int row, int col)
    throws FormulaException
  {
    if (s.length() <= 0) return null;

    int index;

    if ((index = s.indexOf(':')) == -1) {
      if (this.context.inReadMode) return parseR1C1Reference(s, false);
      return parseCellReference(s, row, col, false);
    }

    String startText = s.substring(0, index).trim();
    String endText = s.substring(index + 1).trim();
    FormulaValue start;
    if ((startText.length() <= 0) || (endText.length() <= 0)) return null;

    if (this.context.inReadMode)
      start = parseR1C1Reference(startText, true);
    else {
      start = parseCellReference(startText, row, col, true);
    }
    if ((start == null) && 
      (SpreadsheetUtils.isValidName(startText))) {
      start = this.context.resolveName(startText, sheet);
    }

    FormulaValue end = 
      this.context.inReadMode ? parseR1C1Reference(endText, true) : parseCellReference(endText, row, col, true);
    if ((end == null) && 
      (SpreadsheetUtils.isValidName(endText))) {
      end = this.context.resolveName(endText, sheet);
    }
    if ((start != null) && (end != null)) {
      // A #REF constant from an unknown sheet on either side is returned as-is.
      if ((start instanceof ConstantExpression)) return start;
      if ((end instanceof ConstantExpression)) return end;

      if (((start instanceof CellReference)) && 
        ((end instanceof CellReference))) {
        CellReference startRef = (CellReference)start;
        CellReference endRef = (CellReference)end;
        // -1 means no sheet was named, so only two explicit and different sheets give #REF.
        if ((startRef.getSheetIndex() != -1) && 
          (endRef.getSheetIndex() != -1) && 
          (startRef.getSheetIndex() != endRef.getSheetIndex())) return new ConstantExpression(ErrorValues.REF_ERROR, context);

        CellRefPart startRow = startRef.getRowRef();
        CellRefPart startCol = startRef.getColRef();
        CellRefPart endRow = endRef.getRowRef();
        CellRefPart endCol = endRef.getColRef();

        if ((!CellRefPart.isCompatible(startRow, endRow)) || 
          (!CellRefPart.isCompatible(startCol, endCol)))
          return null;
      }
      return new RangeExpr(start, end, context);
    }
    return null;
  }

  /**
   * Peeks at the next token, relying on resetLength undoing the read so the token is read again
   * later.
   */
  private boolean isFollowedByParen() {
    String next = tokenizer.nextToken();
    tokenizer.resetLength();
    return "(".equals(next);
  }

  /**
   * True if any bit of value is set; state 10 passes both hasState(8) and hasState(2).
   */
  private boolean hasState(int value) {
    return 0 != (this.state & value);
  }

  /**
   * With expvalue true, pending operators of equal or higher type code are folded first; prefix
   * operators pass false so they are stacked without folding. ALT_TYPE only triggers the fold and
   * is never stacked.
   */
  private void pushOperator(Token operator, boolean expvalue)
    throws FormulaException
  {
    if (expvalue) reduceOperators(operator.getTypeCode());
    if (operator != Token.ALT_TYPE)
      operators.addElement(operator);
  }

  /**
   * Folds operators from the top while each is a Token with type code at least op. It stops at
   * anything else, such as a function or an array item, and at a token that is neither unary nor
   * binary. Using >= makes equal codes group left to right: with 1-2 stacked, a second binary
   * operator of the same code builds 1-2 before it is pushed.
   */
  private void reduceOperators(int op)
    throws FormulaException
  {
    FormulaValue right;
    FormulaValue left;

    while ((operators.size() > 0) && 
      ((operators.lastElement() instanceof Token)) && 
      (((Token)operators.lastElement())
      .getTypeCode() >= op)) {
      if ((operators.lastElement() instanceof UnaryOperatorToken)) {
        UnaryOperatorToken negation = 
          (UnaryOperatorToken)popLast(operators);
        UnaryOperation unary = 
          new UnaryOperation(negation, (FormulaValue)popLast(operands), context);
        operands.addElement(unary);
      } else {
        if (!(operators.lastElement() instanceof BinaryOperatorToken)) {
          break;
        }
        BinaryOperatorToken binaryOperator = 
          (BinaryOperatorToken)popLast(operators);
        // The right operand is popped before the left, so operands [1, 2] under a binary operator
        // give left 1 and right 2.
        right = (FormulaValue)popLast(operands);
        left = (FormulaValue)popLast(operands);

        BinaryOperation operation = new BinaryOperation(binaryOperator, left, right, context);

        operands.addElement(operation);
      }
    }
  }

  /**
   * Returns null on an empty stack instead of throwing, and callers pass that null on as a missing
   * operand or argument.
   */
  private Object popLast(Vector vect) {
    Object result = null;
    if (vect.size() > 0) {
      result = vect.lastElement();
      vect.removeElementAt(vect.size() - 1);
    }
    return result;
  }
}
