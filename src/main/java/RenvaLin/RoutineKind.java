/*
 * Lists the three kinds of routine: table, function and procedure.
 */
package RenvaLin;

enum RoutineKind {
    TABLE,
    FUNCTION,
    PROCEDURE
}
