package RenvaLin;

/**
 * The kinds of SQL tokens.
 */
public enum TokenType {
  Identifier,
  String,
  Number,
  Operator,
  Parameter,
  Null,
  Open,
  Close,
  Dot,
  Comma,
  ESCInitiator,
  ESCTerminator
}
