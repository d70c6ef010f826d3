package RenvaLin;

/**
 * One input parameter of a stored procedure as ProcedureInfo2 keeps it: its
 * name, the allowed values (a comma-separated list, or null), the default,
 * the description, whether it is required, its data type name and whether it
 * takes a stream.
 */
class ProcedureParameter {
  String name;
  String allowedValues;
  String defaultValue;
  String description;
  boolean required;
  String dataType;
  boolean supportsStreams;
}
