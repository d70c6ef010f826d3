package RenvaLin;

/** Connection settings that name the SQL dialect their protocol speaks (MySQL, else TDS). */
interface DialectSettings {
  SqlDialect getDialect();
}
