package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/** What a QueryAnalyzer found a source can run of a query. */
public interface AnalysisResult {
  /** How much of the query the source runs. */
  SupportLevel getSupport();

  /** The parts of the query that made the support partial (expressions, joins ...), or null. */
  List<Object> getReasons();

  /** Options the analyzer gives the run of the query, or null. */
  Hashtable<Object, Object> getOptions();
}
