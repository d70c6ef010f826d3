/*
 * Holds a result's field count, row and parameter lists, raw bytes and length on top of
 * BufferBase.
 */
package RenvaLin;

import java.util.ArrayList;

class ResultBuffer extends BufferBase {
    public int fieldCount;
    public ArrayList<Object[]> rows;
    public byte[] data;
    public ArrayList<Object[]> parameters;

    public long length;

    public ResultBuffer(int fieldCount) {
        super(fieldCount);
    }
}
