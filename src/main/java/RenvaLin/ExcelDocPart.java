package RenvaLin;

/**
 * A part of a workbook package: its path and content type.
 */
class ExcelDocPart {
  private final String path;
  private final String contentType;

  public ExcelDocPart(String path, String contentType) {
    this.path = path;
    this.contentType = contentType;
  }

  public String getPath() {
    return path;
  }

  public String getContentType() {
    return contentType;
  }
}
