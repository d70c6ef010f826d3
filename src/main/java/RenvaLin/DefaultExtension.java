/*
 * Adds no members of its own; all behavior comes from AbstractRecord.
 */
package RenvaLin;

class DefaultExtension extends AbstractRecord
   {
   }
