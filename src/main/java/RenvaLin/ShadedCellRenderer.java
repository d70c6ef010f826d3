package RenvaLin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ShadedCellRenderer extends DefaultTableCellRenderer
{
    private RowTableModel model;

    public ShadedCellRenderer( RowTableModel pzxModel)
    {
        model = pzxModel;
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
		if (model.getRow(row) instanceof RowEntries.GroupRow)
        {
            setBackground(new Color(245,245,245));
            isSelected = false;
        }
        else
        {
            setBackground(table.getBackground());
        }       
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
