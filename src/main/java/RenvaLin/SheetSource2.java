/*
 * Declares no members of its own beyond those of CheckCacheHandler.
 */
package RenvaLin;

interface SheetSource2 extends CheckCacheHandler
{
}
