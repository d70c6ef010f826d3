/*
 * Stores parsed argument entries that can be found by primary or alternate name. findEntry
 * normalizes the query with NameUtil before comparing, whereas aliasesOf compares the raw string,
 * so hasAlias and primaryAlias may disagree for the same input.
 */
package RenvaLin;

import java.util.Iterator;
import java.util.Vector;

public class SynonymTable {
   private Vector<ParsedArgument> entries = new Vector();

   public boolean hasAlias(String name) {
      // findEntry yields null when nothing matches, and contains(null) is false unless a null
      // entry was added.
      return this.entries.contains(this.findEntry(name));
   }

   private String[] aliasesOf(String alias) {
      Vector aliasList = new Vector();
      Iterator entryIterator = this.entries.iterator();

      while(true) {
         ParsedArgument entry;
         do {
            if(!entryIterator.hasNext()) {
               // Merges the values of every matching entry in insertion order, and returns null
               // rather than an empty array when there are none.
               return aliasList.isEmpty()?null:(String[])aliasList.toArray(new String[aliasList.size()]);
            }

            entry = (ParsedArgument)entryIterator.next();
         } while(!alias.equals(entry.getPrimaryName()) && !alias.equals(entry.getAlternateName()));

         aliasList.addAll(entry.getValues());
      }
   }

   public String primaryAlias(String alias) {
      String[] aliases = this.aliasesOf(alias);
      // Null both when no entry matches and when the matching entries carry no values.
      return aliases == null?null:aliases[0];
   }

   private ParsedArgument findEntry(String name) {
      if(name == null) {
         return null;
      } else {
         String normalizedAlias = NameUtil.normalize(name);
         Iterator entryIterator = this.entries.iterator();

         ParsedArgument entry;
         do {
            if(!entryIterator.hasNext()) {
               return null;
            }

            entry = (ParsedArgument)entryIterator.next();
         } while(!normalizedAlias.equals(entry.getPrimaryName()) && !normalizedAlias.equals(entry.getAlternateName()));

         return entry;
      }
   }

   void addEntry(ParsedArgument entry) {
      this.entries.add(entry);
   }
}
