/*
 * Tree cell renderer that shows catalog, schema, table and view nodes with their own icons. The
 * base renderer first sets the text and colours, and this class then swaps the icon according to
 * the type of the node's user object. Icons load lazily from classpath resources and are cached in
 * fields for later cells.
 */
package RenvaLin;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class CatalogTreeCellRenderer extends DefaultTreeCellRenderer {
   private ImageIcon catalogIcon;
   private ImageIcon schemaIcon;
   private ImageIcon tableIcon;
   private ImageIcon viewIcon;

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // This call must run first because it configures this label, and the icon set below
      // overrides the one it chose. Nodes of other types keep that icon.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (value instanceof DefaultMutableTreeNode) {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
         if (node.getUserObject() instanceof CatalogInfo) {
            if (this.catalogIcon == null) {
               this.catalogIcon = this.loadIcon("/resources/catalog.png");
            }

            this.setIcon(this.catalogIcon);
         } else if (node.getUserObject() instanceof SchemaInfo) {
            if (this.schemaIcon == null) {
               this.schemaIcon = this.loadIcon("/resources/schema.png");
            }

            this.setIcon(this.schemaIcon);
         } else if (node.getUserObject() instanceof TableDescriptor) {
            if (this.tableIcon == null) {
               this.tableIcon = this.loadIcon("/resources/table.png");
            }

            if (this.viewIcon == null) {
               this.viewIcon = this.loadIcon("/resources/view.png");
            }

            // Both icons are loaded above. A label equal to TABLE in any case gets the table icon,
            // and any other label gets the view icon.
            TableDescriptor table = (TableDescriptor)node.getUserObject();
            if (table.getLabel().equalsIgnoreCase("TABLE")) {
               this.setIcon(this.tableIcon);
            } else {
               this.setIcon(this.viewIcon);
            }
         } else if (node.getUserObject() instanceof ViewInfo) {
            if (this.viewIcon == null) {
               this.viewIcon = this.loadIcon("/resources/view.png");
            }

            this.setIcon(this.viewIcon);
         }
      }

      return this;
   }

   private ImageIcon loadIcon(String path) {
      // Any failure, including errors, yields null. The cache field then stays null, so the load
      // is tried again on the next matching cell.
      ImageIcon icon = null;

      try {
         icon = new ImageIcon(StringUtil.getResource(path));
      } catch (Exception e) {
         ;
      } catch (Throwable e) {
         ;
      }

      return icon;
   }
}
