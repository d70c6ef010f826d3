package RenvaLin;

/**
 * Decides how much of a query a source can run (CapabilityChecker reads what the source declares
 * through the context given).
 */
public interface QueryAnalyzer {
  /** How much of the query of the selector the source runs. */
  AnalysisResult analyze(Selector x) throws Exception;

  /** The result for a query the source runs none of. */
  AnalysisResult analyzeNone(Selector x) throws Exception;

  /** The context whose capabilities, functions and options describe the source. */
  void setContext(ConnectionBase mdc);
}
