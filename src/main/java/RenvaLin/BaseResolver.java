package RenvaLin;

/**
 * Resolves the sheets of a workbook by name (a sheet's, a defined name's or a table's) for
 * reading; the helper does the part subclasses share: the name resolved through the reader's
 * defined names, and the rows of the sheet sent to the request's callback.
 */
abstract class BaseResolver {
  /** What resolvers share. */
  static final class Helper {
    public ResolvedSheet resolve(XlsxSheetReader parser, String name, ResolveRequest request) throws Exception {
      String sheet = parser.resolveDefinedName(name);
      if (request != null && request.callback != null) {
        parser.readSheet(sheet, request.callback);
      }
      return new ResolvedSheet(parser, sheet);
    }
  }

  protected final Helper helper = new Helper();

  public abstract ResolvedSheet resolve(String name, ResolveRequest request) throws Exception;

  /** The range or sheet a name stands for, or null. */
  public abstract String resolveName(String name) throws Exception;
}
