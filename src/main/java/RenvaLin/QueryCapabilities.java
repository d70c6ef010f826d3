package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * The result of an analysis of a query (CapabilityChecker): the support level, lowered as the
 * analysis meets parts the source can't run (a query is supported as far as its least supported
 * part), the reasons of a partial support and the options of the run.
 */
public class QueryCapabilities implements AnalysisResult {
  private SupportLevel support;
  private List<Object> reasons;
  private Hashtable<Object, Object> options;

  public QueryCapabilities(SupportLevel support) {
    this.support = support;
  }

  @Override
  public SupportLevel getSupport() {
    return support;
  }

  /** Lowers the support to the level given; a higher level leaves it as it is. */
  public void setSupport(SupportLevel level) {
    if (level.ordinal() < support.ordinal()) {
      support = level;
    }
  }

  @Override
  public List<Object> getReasons() {
    return reasons;
  }

  public void setReasons(List<Object> reasons) {
    this.reasons = reasons;
  }

  @Override
  public Hashtable<Object, Object> getOptions() {
    return options;
  }

  public void setOptions(Hashtable<Object, Object> options) {
    this.options = options;
  }

  @Override
  public String toString() {
    return support + (reasons == null || reasons.isEmpty() ? "" : " " + reasons);
  }
}
