package RenvaLin;

import java.util.Vector;

/**
 * Document model describing how text should be stored with an OOXML document.
 *
 */
public class SharedStringTable {
   /**
    * parseState is 0 inside plain si text, 1 inside a phonetic rPh block, and 2 inside a rich-text
    * run r.
    */
   private int parseState = 0;
   private FontSpec currentItem = null;
   private int runIndex = 0;
   private Vector items = null;
   private int defaultStyle = 0;
   private XmlAttributes attributes;

   /**
    * Creates the document model.
    */
   public SharedStringTable() {
      this.items = new Vector();
   }

   /**
    * Obtains an item from the shared table.
    *
    * @param aIndex the index of the items.
    *
    * @return the item.
    */
   public FontSpec getItem(int aIndex) {
      return (FontSpec)this.items.get(aIndex);
   }

   /**
    * Adds an item to the shared table.
    *
    * @param aValue the text value to add.
    *
    * @return the index of the item.
    */
   public int addItem(String aValue) {
      FontSpec oItem = new FontSpec(this.defaultStyle);

      oItem.value = aValue;
      // Entries are not de-duplicated; adding the same text twice yields two indexes.
      oItem.cachedFont = aValue;

      int oIndex = this.items.size();
      this.items.add(oItem);
      return oIndex;
   }

   /**
    * Sets the default style.
    *
    * @param aIndex the default style index.
    */
   public void setDefaultStyle(int aIndex) {
      this.defaultStyle = aIndex;
   }

   /**
    * Converts the model to XML.
    *
    * @return the XML document stream values.
    */
   public String toXml() {
      StringBuffer sb = new StringBuffer();

      sb.append("<sst xmlns=\"http://schemas.openxmlformats.org/"+
                "spreadsheetml/2006/main\"");
      // uniqueCount is simply the number of stored items.
      sb.append(ExcelUtils.formatMessage(" uniqueCount=\"{0}\">",
         new String[] { ExcelUtils.formatInteger(this.items.size()) }));

      for(int i = 0; i < this.items.size(); i++) {
         sb.append("<si><t>");
         // Only the concatenated value is written; run formatting and per-run properties are not
         // emitted.
         sb.append(ExcelUtils.escapeXml( ((FontSpec)this.items.get(i)).value));
         sb.append("</t></si>");
      }

      sb.append("</sst>");

      return sb.toString();
   }

   /**
    * Removes all items from the shared table.
    */
   public void clear() {
      this.items.clear();
   }

   /**
    * Sets the attribute source used to read element attributes, if none is set yet.
    *
    * @param aValue the attribute source.
    */
   public void setAttributes(XmlAttributes aValue) {
      // The first attribute source set wins; later calls are ignored.
      if (this.attributes == null) {
         this.attributes = aValue;
      }
   }

   /**
    * Creates a new XML element.
    *
    * @param aElement the element name.
    */
   protected void startElement(String aElement) {
      if (aElement.equals("si")) {
         this.currentItem = new FontSpec(this.defaultStyle);
         // Starts at -1 so the first run or bare t element becomes index 0.
         this.runIndex = -1;
         this.parseState = 0;
      } else if (aElement.equals("rPh")) {
         parseState = 1;
      } else if (aElement.equals("r")) {
         this.parseState = 2;
         this.runIndex += 1;
      } else if (aElement.equals("t") && this.parseState == 0) {
         this.runIndex += 1;
      }

      // getting the rich text formatting (fonts, colors, etc.)
      if (this.parseState == 2) {
         if (aElement.equals("rFont")
         || aElement.equals("charset")
         || aElement.equals("family")
         || aElement.equals("shadow")
         || aElement.equals("condense")
         || aElement.equals("extend")
         || aElement.equals("sz")
         || aElement.equals("vertAlign")
         || aElement.equals("scheme")
         ){
            String oVal = this.findAttribute("val");
            if(oVal != null) {
               // Properties are keyed by element and run, e.g. "sz_0" for the first run.
               this.currentItem.properties.put(aElement+"_"+this.runIndex,
                   this.findAttribute("val"));
            }
         } else if (aElement.equals("b")
               || aElement.equals("i")
               || aElement.equals("strike")
               || aElement.equals("outline")) {
            // Flags with no val attribute count as "true".
            String oVal = this.findAttribute("val");
            this.currentItem.properties.put(aElement+"_"+this.runIndex,
             oVal == null ? "true" : oVal);
         } else if (aElement.equals("color")) {
            String oVal = this.findAttribute("rgb");
            if(oVal != null) {
               this.currentItem.properties.put("color_rgb_" + this.runIndex, oVal);
            }
         } else if (aElement.equals("u")) {
            // An underline with no val attribute counts as "single".
            String oVal = this.findAttribute("val");
            this.currentItem.properties.put(aElement+"_"+this.runIndex,
            oVal == null ? "single" : oVal);
         }
      }
   }

   /**
    * Processes end element.
    *
    * @param aElement the end element.
    * @param oValue the value to associated with the element.
    */
   protected void endElement(String aElement, String oValue) {
      if (aElement.equals("si")) {
         // This stores the last run index, not the run count, e.g. two runs give "1" and no text
         // gives "-1".
         this.currentItem.properties.put("count", runIndex + "");
         this.items.add(this.currentItem);
         this.currentItem = null;
         this.parseState = 0;
      } else if (aElement.equals("t")) {
         // Text inside rPh (state 1) is skipped, so phonetic hints never reach the value.
         if (this.parseState == 0 || this.parseState == 2) {
            if (this.currentItem.value == null) {
               this.currentItem.value = ExcelUtils.unescapeXml(oValue);
            } else {
               this.currentItem.value += ExcelUtils.unescapeXml(oValue);
            }
            // Per-run text is also kept under "t_" plus the run index.
            this.currentItem.properties.put("t_"+this.runIndex,ExcelUtils.unescapeXml(oValue));
         }
      } else if (aElement.equals("r")) {
         this.parseState = 0;
      } else if (aElement.equals("rPh")) {
         this.parseState = 0;
      }
   }

   private String findAttribute(String aName) {
      String oValue = null;
      // If a name repeats, the last value wins. An absent name gives null.
      for (int i = 0; i < this.attributes.getCount(); i++) {
         if (aName.equals(this.attributes.getName(i))) {
            oValue = this.attributes.getValue(i);
         }
      }
      return oValue;
   }
}
