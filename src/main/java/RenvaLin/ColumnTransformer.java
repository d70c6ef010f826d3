/*
 * Builds the output columns of a ColumnMapping from its input columns, optionally passing each
 * name through ColumnNameNormalizer and then through a NameFormatter pattern; with neither step
 * enabled the input array is reused as the output.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * {@link ColumnProcessor} implementation that renames the input columns.
 *
 */
class ColumnTransformer implements ColumnProcessor
{
    
    /**
     * Counter start.
     */
    private int counterStart=0;

    private boolean counterEnabled=false;

    private String formatPattern=null;

    /**
     * Constructor
     */
    public ColumnTransformer()
    {
    }

    public void setCounterStart(int counterStart)
    {
        this.counterStart = counterStart;
    }

    public void setCounterEnabled(boolean counterEnabled)
    {
        this.counterEnabled = counterEnabled;
    }

    public void setFormatPattern(String formatPattern)
    {
        this.formatPattern = formatPattern;
    }

    /**
     * Transfers the input columns into the output columns by possibly normalizing
     * them
     * @param p
     * @throws java.lang.Exception
     */
    @Override
    public void transform(ColumnMapping p) throws Exception
    {

        // Normalization runs when a positive counter start is set or the counter is switched on;
        // formatting runs only for a non-empty pattern.
        boolean bNormalize = (counterStart > 0) || counterEnabled;
        boolean bFormat = !StringUtil.isEmpty(formatPattern);
        if (!bNormalize && !bFormat)
        {
            // This is the same array object, not a copy, so later changes to either side show in
            // both.
            p.outputColumns = p.inputColumns;
            return;
        }

        int len = p.inputColumns.length;
        p.outputColumns = new ColumnInfo[len];
        // These are created on the first column that needs them and then shared by every later
        // column in this call.
        NameFormatter fc=null;
        Hashtable colNames=null;
        QualifiedName dummyTable=null;
        for (int i=0;i<len;i++)
        {
            ColumnInfo ci = p.inputColumns[i];
            // The label wins over the name when one is present.
            String newName = ci.getLabel()==null ? ci.getName() : ci.getLabel();

            if (bNormalize)
            {
                if (colNames==null)
                {
                    colNames = new Hashtable();
                }
                if (dummyTable==null)
                {
                    dummyTable = new QualifiedName("");
                }
                newName = ColumnNameNormalizer.normalize(colNames,dummyTable,newName,counterStart,counterEnabled);
                // Registers each produced name under a key made of the empty qualified name plus
                // the normalized name in brackets, so the next normalize call sees every name
                // already given out in this mapping.
                colNames.put(dummyTable.toString() + "[" + StringUtil.normalize(newName) + "]",newName);
            }

            if (bFormat)
            {
                if (fc==null)
                {
                    fc = new NameFormatter(formatPattern);
                }
                // Formatting is applied to the already normalized name.
                newName = fc.format(newName);
            }

            ColumnInfo col = ColumnFactory.create(
                    ci.getCatalog(),
                    ci.getSchema(),
                    ci.getTableName(),
                    ci.getName(),
                    newName,
                    ci);
            p.outputColumns[i] = col;
        }

    }
}
