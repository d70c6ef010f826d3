package RenvaLin;

/**
 * How the columns of a cache table are named (CacheManager.getQuerySettings): the most characters
 * a column name of the cache database has (-1: any), and whether names keep their vowels when they
 * are made shorter (CacheOptions RemoveVowels).
 */
class QuerySettings {
  public int maxColumnNameLength = -1;
  public boolean fullColumnNames = true;

  public QuerySettings(int maxColumnNameLength, boolean fullColumnNames) {
    this.maxColumnNameLength = maxColumnNameLength;
    this.fullColumnNames = fullColumnNames;
  }
}
