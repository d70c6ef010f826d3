package RenvaLin;

/** A driver that can be registered with java.sql.DriverManager. */
public interface DriverInstance {
  String getDriverName();
}
