package RenvaLin;

/**
 * How much of a query its source can run (CapabilityChecker): none of it, part of it (the engine
 * runs the rest over the rows the source gives) or all of it. The levels are in that order.
 */
public enum SupportLevel {
  None,
  Partial,
  Complete
}
