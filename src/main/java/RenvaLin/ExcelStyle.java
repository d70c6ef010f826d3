/*
 * Declares ExcelStyle as a StyleBase subclass that adds no members of its own.
 */
package RenvaLin;

public class ExcelStyle extends StyleBase
{
}
