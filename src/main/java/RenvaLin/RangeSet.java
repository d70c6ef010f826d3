/*
 * Keeps a list of CellRange objects for one Worksheet and answers questions about their layout:
 * which ranges lie inside a given range, how far a range grows when merged with those it touches,
 * how a range splits along its neighbours' edges, and which parts of a range no contained range
 * covers. Row and column counts are cached from the sheet by the constructor, clear and refresh,
 * and expandInto checks bounds against these cached counts. Range types 1, 2 and 3 (whole columns,
 * whole rows, whole sheet) get explicit cell bounds from refresh.
 */
package RenvaLin;

import java.util.Vector;

/*
 * Encapsulates a set of CellRanges and provides methods for calculating and optimizing the set of ranges.
 */
public class RangeSet
{
    private Vector ranges = new Vector();
    private Worksheet sheet = null;
    /**
     * Updated only by the constructor, clear and refresh; expandInto uses these counts for its
     * bounds checks.
     */
    private int rowCount = 0;
    private int columnCount = 0;
    
    public RangeSet( Worksheet sheet )
    {
        this.sheet = sheet;
        rowCount = this.sheet.getRowCount();
        columnCount = this.sheet.getColumnCount();
    }

    /**
     * Clear the range set.
     */
    public void clear()
    {
        this.ranges.clear();
        // Re-reads the sheet size so that the cached bounds match the sheet after clearing.
        this.rowCount = this.sheet.getRowCount();
        this.columnCount = this.sheet.getColumnCount();
    }
    
    /**
     * Add a range to the set.
     */
    public void add( CellRange t )
    {
        this.ranges.add( t );
    }
    
    /**
     * Remove a range from the set.
     */
    public void remove( CellRange t )
    {
        // Removes only the first element equal to t.
        this.ranges.removeElement( t );
    }
    
    /**
     * Refresh the ranges in this set (e.g., expand ranges defined by A:C to A1:C<last row>).
     */
    public void refresh() 
    {
        // Each whole-row, whole-column or whole-sheet range is rewritten in place to the sheet's
        // current size before the cached counts are updated.
        for ( int i = 0; i < ranges.size(); i++ ) 
            this.resetRange( ( CellRange )ranges.get( i ) );
        this.rowCount = this.sheet.getRowCount();
        this.columnCount = this.sheet.getColumnCount();
    }
    
    /**
     * Returns the number of ranges in the set.
     */
    public int size()
    {
        return this.ranges.size();
    }
    
    // returns the ranges of the set that lie inside the given range
    public Vector findContained( CellRange t )
    {
        Vector v = new Vector();
        for( int i = 0; i < ranges.size(); i++ ) 
        {
            CellRange tt = ( CellRange )ranges.elementAt( i );
            // contains is inclusive on all four edges, so a range with exactly t's bounds is
            // included.
            if( contains( t, tt ) )
                v.add( tt );
        }
        return v;
    }

    /**
     * Expand the given range so that it's as large as the union of intersecting ranges in the set.
     * 
     * @param in the desired range
     * @param out the result
     */
    public void expandInto( CellRange in, CellRange out )
    {
        // make sure range is cell notation
        if( in.type == 2 ) // whole rows: span every column
        {
            // These writes change the caller's in range itself, not only out.
            in.firstColumn = 0;
            in.lastColumn = this.sheet.getColumnCount()-1;
        }
        else if( in.type == 1 ) // whole columns: span every row
        {
            in.firstRow = 0;
            in.lastRow = this.sheet.getRowCount()-1;
        }
            
        // Bounds are tested against the cached counts, while the lines above use the sheet's live
        // size; if the sheet has grown since the last refresh or clear, a whole-row or
        // whole-column range therefore fails here.
        if( in.lastColumn >= columnCount || in.firstColumn < 0 )
        {
            throw new ExcelException( 510, "Column is out of range." );
        }
        if( in.lastRow >= rowCount || in.firstRow < 0 )
        {
            throw new ExcelException( 511, "Row is out of range." );
        }
        
        // copy range
        out.firstRow = in.firstRow;
        out.firstColumn = in.firstColumn;
        out.lastRow = in.lastRow;
        out.lastColumn = in.lastColumn;
        out.type = in.type;
        
        // expand first range using intersection
        if( out.type == 0 )
        {
            // Only a cell-type input is grown, and the type is tested once before the loop, so
            // merging continues after a hit has changed out.type; the last intersecting range
            // decides the final type. The loop is one pass in list order and earlier ranges are
            // not revisited: with out at rows 5-5 and the list [A rows 1-3, B rows 3-5] in the
            // same columns, A misses, B widens out to rows 3-5, and A is not merged even though it
            // now touches out.
            for( int i = 0; i < ranges.size(); i++ ) 
            {
                CellRange other = (CellRange)ranges.elementAt( i );
                if( intersects( out, other ) )
                {
                    if( out.firstRow > other.firstRow )
                        out.firstRow = other.firstRow;
                    if( out.firstColumn > other.firstColumn )
                        out.firstColumn = other.firstColumn;
                    if( out.lastRow < other.lastRow )
                        out.lastRow = other.lastRow;
                    if( out.lastColumn < other.lastColumn )
                        out.lastColumn = other.lastColumn;
                    
                    // take the type of the intersecting range
                    out.type = other.type;
                }
            }
        }
    }
    
    public CellRange get( int index )
    {
        return ( CellRange )this.ranges.elementAt( index );
    }

    /**
     * Inclusive overlap test on both axes: rows 0-2 and 2-4 intersect, while rows 0-2 and 3-4 do
     * not.
     */
    public static boolean intersects( CellRange one, CellRange two )
    {
        if( one.lastRow >= two.firstRow && one.lastColumn >= two.firstColumn )
            if( one.firstRow <= two.lastRow && one.firstColumn <= two.lastColumn )
                return true;
        return false;
    }
    
    /**
     * True when two lies wholly inside one, edges included; the order of the arguments matters.
     */
    public static boolean contains( CellRange one, CellRange two )
    {
        if( two.firstRow >= one.firstRow && two.firstColumn >= one.firstColumn )
            if( two.lastRow <= one.lastRow && two.lastColumn <= one.lastColumn )
                return true;
        return false;
    }

    /**
     * Starts from t alone; each range of the set that overlaps t without lying inside it cuts
     * every piece made so far with cutColumns. When nothing cuts t, the result holds t itself.
     */
    public Vector splitColumns( CellRange t )
    {
        Vector v = new Vector();
        Vector my = new Vector();
        for( int i = 0; i < ranges.size(); i++ ) 
        {
            CellRange tt = ( CellRange )ranges.elementAt( i );
            if( !contains( t, tt ) )
                if( intersects( t, tt ) )
                    my.add( tt );
        }
        v.add( t );
        for( int i = 0; i < my.size(); i++ )
        {
            CellRange tt = ( CellRange )my.get( i );
            Vector newV = new Vector();
            for( int j = 0; j < v.size(); j++ )
                newV.addAll( cutColumns( ( CellRange )v.get( j ), tt ) );
            v = newV;
        }
        return v;
    }
    
    /**
     * Same as splitColumns, but each cut uses cutRows, so the pieces split at the cutting range's
     * column edges.
     */
    public Vector splitRows( CellRange t )
    {
        Vector v = new Vector();
        Vector my = new Vector();
        for( int i = 0; i < ranges.size(); i++ ) 
        {
            CellRange tt = ( CellRange )ranges.elementAt( i );
            if( !contains( t, tt ) )
                if( intersects( t, tt ) )
                    my.add( tt );
        }
        v.add( t );
        for( int i = 0; i < my.size(); i++ )
        {
            CellRange tt = ( CellRange )my.get( i );
            Vector newV = new Vector();
            for( int j = 0; j < v.size(); j++ )
                newV.addAll( cutRows( ( CellRange )v.get( j ), tt ) );
            v = newV;
        }
        return v;
    }
    
    // find gaps not "covered" by any range already in the set
    public Vector findGaps( CellRange t )
    {
        Vector v = new Vector();
        Vector my = findContained( t ); // only ranges inside t can cover part of it
        if( my.size() == 0 )
        {
            v.add( t );
            return v;
        }
        // The first contained range can cover t only when its bounds equal t's, and then there are
        // no gaps.
        if( contains( ( CellRange )my.get( 0 ), t ) )
            return v;
        // Row and column edges form a grid: each edge is a first index or one past a last index,
        // so each pair of consecutive edges bounds one band, and t's own edges open and close the
        // grid.
        Vector rows = new Vector();
        Vector cols = new Vector();
        rows.add( Integer.valueOf( t.firstRow ) );
        rows.add( Integer.valueOf( t.lastRow + 1 ) );
        cols.add( Integer.valueOf( t.firstColumn ) );
        cols.add( Integer.valueOf( t.lastColumn + 1 ) );
        for( int i = 0; i < my.size(); i++ ) 
        {
            CellRange tt = ( CellRange )my.get( i );
            // Duplicate edges are skipped, since a repeated edge would give a band whose last
            // index is below its first.
            if( !rows.contains( Integer.valueOf( tt.firstRow ) ) )
                rows.add( Integer.valueOf( tt.firstRow ) );
            if( !rows.contains( Integer.valueOf( tt.lastRow + 1 ) ) )
                rows.add( Integer.valueOf( tt.lastRow + 1 ) );
            if( !cols.contains( Integer.valueOf( tt.firstColumn ) ) )
                cols.add( Integer.valueOf( tt.firstColumn ) );
            if( !cols.contains( Integer.valueOf( tt.lastColumn + 1 ) ) )
                cols.add( Integer.valueOf( tt.lastColumn + 1 ) );
        }
        sortIntegers( rows );
        sortIntegers( cols );
        // Each grid cell becomes a candidate piece. For example, t at rows 0-9, cols 0-9 with one
        // contained range at rows 2-3, cols 0-9 gives row edges 0,2,4,10 and column edges 0,10, so
        // the pieces are rows 0-1, 2-3 and 4-9.
        for( int i = 0; i < cols.size() - 1; i++ )
        {
            for( int j = 0; j < rows.size() - 1; j++ )
            {
                CellRange c = new CellRange( 0, 0, 0, 0 );
                c.firstColumn = ( ( Integer )cols.get( i ) ).intValue();
                c.lastColumn = ( ( Integer )cols.get( i + 1 ) ).intValue() - 1;
                c.firstRow = ( ( Integer )rows.get( j ) ).intValue();
                c.lastRow = ( ( Integer )rows.get( j + 1 ) ).intValue() - 1;
                v.add( c ); // add the cell
            }
        }
        // Drops each piece that lies inside some contained range, and steps i back after a removal
        // so the element shifted into slot i is still checked. In the example rows 2-3 goes,
        // leaving rows 0-1 and 4-9 as separate, unmerged pieces.
        for( int i = 0; i < v.size(); i++ ) 
        {
            CellRange my_ = ( CellRange )v.get( i );
            for( int j = 0; j < my.size(); j++ )
            {
                CellRange found = ( CellRange )my.get( j );
                if( contains( found, my_ ) ) // this piece is already covered by a range of the set
                {
                    v.removeElementAt( i );                
                    i--;
                    break;
                }
            }
        }
        return v;
    }
    
    /**
     * Splits tBig at tSmall's row edges into the band above tSmall, the band below it (each across
     * tBig's full column span) and the overlap. For example, tBig rows 0-9 cols 0-9 and tSmall
     * rows 3-5 cols 5-12 give rows 0-2 cols 0-9, rows 6-9 cols 0-9 and rows 3-5 cols 5-9.
     */
    private Vector cutColumns( CellRange tBig, CellRange tSmall )
    {
        Vector v = new Vector();    
        if( !intersects( tBig, tSmall ) )
        {
            v.add( tBig );
            return v;
        }
        if( tSmall.firstRow > tBig.firstRow )
            v.add( new CellRange( tBig.firstRow, tBig.firstColumn, tSmall.firstRow-1, tBig.lastColumn ) );
        if( tSmall.lastRow < tBig.lastRow )
            v.add( new CellRange( tSmall.lastRow+1, tBig.firstColumn, tBig.lastRow, tBig.lastColumn ) );
        v.add( new CellRange( 
            tBig.firstRow > tSmall.firstRow ? tBig.firstRow : tSmall.firstRow, 
            tBig.firstColumn > tSmall.firstColumn ? tBig.firstColumn : tSmall.firstColumn, 
            tBig.lastRow < tSmall.lastRow ? tBig.lastRow : tSmall.lastRow, 
            tBig.lastColumn < tSmall.lastColumn ? tBig.lastColumn : tSmall.lastColumn
        ) );
        
        return v;
    }
    
    /**
     * Mirror of cutColumns: gives the bands left and right of tSmall's columns over all of tBig's
     * rows, plus the overlap.
     */
    private Vector cutRows( CellRange tBig, CellRange tSmall )
    {
        Vector v = new Vector();    
        if( !intersects( tBig, tSmall ) )
        {
            v.add( tBig );
            return v;
        }
        if( tSmall.firstColumn > tBig.firstColumn )
            v.add( new CellRange( tBig.firstRow, tBig.firstColumn, tBig.lastRow, tSmall.firstColumn-1 ) );
        if( tSmall.lastColumn < tBig.lastColumn )
            v.add( new CellRange( tBig.firstRow, tSmall.lastColumn+1, tBig.lastRow, tBig.lastColumn ) );
        v.add( new CellRange( 
            tBig.firstRow > tSmall.firstRow ? tBig.firstRow : tSmall.firstRow, 
            tBig.firstColumn > tSmall.firstColumn ? tBig.firstColumn : tSmall.firstColumn, 
            tBig.lastRow < tSmall.lastRow ? tBig.lastRow : tSmall.lastRow, 
            tBig.lastColumn < tSmall.lastColumn ? tBig.lastColumn : tSmall.lastColumn
        ) );
        
        return v;
    }
    
    // use column / row range values to indicate column or row rather than cell
    private void resetRange( CellRange t ) 
    {
        // Plain cell ranges, and any type other than 1 to 3, keep their bounds.
        if( t.type == 0 ) // cell range: nothing to expand
            return;
        else if( t.type == 2 ) // whole rows
        {
            t.firstColumn = 0;
            t.lastColumn = this.sheet.getColumnCount()-1;
        }
        else if( t.type == 1 ) // whole columns
        {
            t.firstRow = 0;
            t.lastRow = this.sheet.getRowCount()-1;
        }
        else if ( t.type == 3 ) // whole sheet
        {
            t.firstColumn = 0;
            t.firstRow = 0;
            t.lastColumn = this.sheet.getColumnCount()-1;
            t.lastRow = this.sheet.getRowCount()-1;
        }
    }
    
    // bubble sort; stops after a pass without swaps
    private void sortIntegers( Vector v ) 
    {
        if( v == null || v.size() <= 1 )
            return;
        int count = v.size() - 1;
        int swap;
        for( int i = 0; i < count; i++ ) 
        {
            boolean swapped = false;
            // Each pass walks from the end down to i, moving a smaller value one slot earlier by
            // removing it and reinserting it, so the smallest remaining value reaches slot i.
            for( int j = count; j > i; j-- ) 
            {
                if( ( ( Integer )v.get( j ) ).intValue() < ( ( Integer )v.get( j - 1 ) ).intValue() ) 
                {
                    swap = ( ( Integer )v.get( j ) ).intValue();
                    v.removeElementAt( j );
                    v.insertElementAt( Integer.valueOf( swap ), j - 1 );
                    swapped = true;
                }
            }
            if( !swapped )
                return;
        }
    }
}
