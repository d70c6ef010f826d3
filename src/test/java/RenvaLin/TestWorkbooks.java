package RenvaLin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes small .xlsx workbooks for the tests: each sheet a name and rows of cells: strings, numbers,
 * booleans, dates and times (numbers in a date or time format), formulas with their cached value,
 * and null for an empty cell.
 */
final class TestWorkbooks {
  private TestWorkbooks() {
  }

  static final class Sheet {
    final String name;
    final Object[][] rows;

    Sheet(String name, Object[]... rows) {
      this.name = name;
      this.rows = rows;
    }
  }

  /** A date cell: the serial number of the day in the m/d/yyyy format. */
  static final class Date {
    final double serial;

    Date(int year, int month, int day) {
      serial = java.time.LocalDate.of(year, month, day).toEpochDay() - java.time.LocalDate.of(1899, 12, 30).toEpochDay();
    }
  }

  /** A time cell: the fraction of the day in the h:mm:ss format. */
  static final class Time {
    final double fraction;

    Time(int hour, int minute, int second) {
      fraction = (hour * 3600 + minute * 60 + second) / 86400.0;
    }
  }

  /** A formula cell with the value a spreadsheet program saved for it. */
  static final class Formula {
    final String expression;
    final Object cached;

    Formula(String expression, Object cached) {
      this.expression = expression;
      this.cached = cached;
    }
  }

  static File write(File file, Sheet... sheets) throws Exception {
    List<String> strings = new ArrayList<String>();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      StringBuilder types = new StringBuilder("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
          + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
          + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
      StringBuilder book = new StringBuilder("<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
          + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets>");
      StringBuilder rels = new StringBuilder("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
      for (int s = 0; s < sheets.length; s++) {
        StringBuilder xml = new StringBuilder("<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        for (int r = 0; r < sheets[s].rows.length; r++) {
          xml.append("<row r=\"").append(r + 1).append("\">");
          for (int c = 0; c < sheets[s].rows[r].length; c++) {
            Object v = sheets[s].rows[r][c];
            String ref = ExcelValues.indexToColumnName(c) + (r + 1);
            if (v instanceof Number) {
              xml.append("<c r=\"").append(ref).append("\"><v>").append(v).append("</v></c>");
            } else if (v instanceof Boolean) {
              xml.append("<c r=\"").append(ref).append("\" t=\"b\"><v>").append(((Boolean) v) ? 1 : 0).append("</v></c>");
            } else if (v instanceof Date) {
              xml.append("<c r=\"").append(ref).append("\" s=\"1\"><v>").append(((Date) v).serial).append("</v></c>");
            } else if (v instanceof Time) {
              xml.append("<c r=\"").append(ref).append("\" s=\"2\"><v>").append(((Time) v).fraction).append("</v></c>");
            } else if (v instanceof Formula) {
              Formula f = (Formula) v;
              boolean text = f.cached instanceof String;
              xml.append("<c r=\"").append(ref).append(text ? "\" t=\"str\">" : "\">").append("<f>").append(f.expression)
                  .append("</f><v>").append(f.cached).append("</v></c>");
            } else if (v != null) {
              if (!strings.contains(v)) {
                strings.add((String) v);
              }
              xml.append("<c r=\"").append(ref).append("\" t=\"s\"><v>").append(strings.indexOf(v)).append("</v></c>");
            }
          }
          xml.append("</row>");
        }
        put(zip, "xl/worksheets/sheet" + (s + 1) + ".xml", xml.append("</sheetData></worksheet>").toString());
        types.append("<Override PartName=\"/xl/worksheets/sheet").append(s + 1)
            .append(".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
        book.append("<sheet name=\"").append(sheets[s].name).append("\" sheetId=\"").append(s + 1)
            .append("\" r:id=\"rId").append(s + 1).append("\"/>");
        rels.append("<Relationship Id=\"rId").append(s + 1).append("\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet")
            .append(s + 1).append(".xml\"/>");
      }
      StringBuilder sst = new StringBuilder("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">");
      for (String t : strings) {
        sst.append("<si><t>").append(t).append("</t></si>");
      }
      put(zip, "xl/sharedStrings.xml", sst.append("</sst>").toString());
      put(zip, "xl/styles.xml", "<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\">"
          + "<fonts count=\"1\"><font><sz val=\"11\"/><name val=\"Calibri\"/></font></fonts>"
          + "<fills count=\"1\"><fill><patternFill patternType=\"none\"/></fill></fills>"
          + "<borders count=\"1\"><border><left/><right/><top/><bottom/><diagonal/></border></borders>"
          + "<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>"
          + "<cellXfs count=\"3\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>"
          + "<xf numFmtId=\"14\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\" applyNumberFormat=\"1\"/>"
          + "<xf numFmtId=\"21\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\" applyNumberFormat=\"1\"/></cellXfs></styleSheet>");
      rels.append("<Relationship Id=\"rIdS\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings\" Target=\"sharedStrings.xml\"/>")
          .append("<Relationship Id=\"rIdY\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles\" Target=\"styles.xml\"/></Relationships>");
      put(zip, "xl/workbook.xml", book.append("</sheets></workbook>").toString());
      put(zip, "xl/_rels/workbook.xml.rels", rels.toString());
      types.append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/></Types>");
      put(zip, "[Content_Types].xml", types.toString());
      put(zip, "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
          + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
    }
    return file;
  }

  private static void put(ZipOutputStream zip, String name, String content) throws Exception {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(content.getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }
}
