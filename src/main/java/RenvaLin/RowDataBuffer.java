package RenvaLin;

/**
 * This class is a data buffer that also keeps track of the position.
 */
class RowDataBuffer extends BaseState
{
    /**
     * Default constructor
     */
    public RowDataBuffer()
    {
          // The buffers already exist here, because field initializers and the instance block run
          // before the constructor body. reset() leaves position alone, so it is zeroed
          // separately.
          reset();
          position = 0;
    }

    /**
     * Returns the first buffer of RowData
     * @return byte[]
     */
    public byte[] getFirstBuffer()
    {
        // Each call returns a fresh byte array built from the buffer.
        return readBytes(firstBuffer);
    }

    /**
     * Returns the second buffer of this RowData
     * @return byte[]
     */
    public byte[] getSecondBuffer()
    {
        return readBytes(secondBuffer);
    }

    /**
     * Returns the third buffer of this RowData.
     * @return byte[]
     */
    public byte[] getThirdBuffer()
    {
        return readBytes(thirdBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getFourthBuffer()
    {
        return readBytes(fourthBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getFifthBuffer()
    {
       return readBytes(fifthBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getSixthBuffer()
    {
        return readBytes(sixthBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getSeventhBuffer()
    {
        return readBytes(seventhBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getEighthBuffer()
    {
        return readBytes(eighthBuffer);
    }

    /**
     * @return int
     *
     */
    public int getPosition()
    {
      return position;
    }

    /**
     *
     * @param position int
     */
    public void setPosition(int position)
    {
       this.position = position;
    }

    /**
     *
     * @param row RowRecord
     */
    public void copyTo(RowRecord row)
    {
       copyFields(row,true);
    }

    /**
     *
     * @param row RowRecord
     * @param includeFileDate boolean
     */
    public void copyFields(RowRecord row,boolean includeFileDate)
    {
       // Empty buffers leave the row's field unchanged. Without includeFileDate, only the first
       // two buffers are copied.
       if (firstBuffer.size() > 0)
       {
          row.firstBytes = getFirstBuffer();
       }
       if (secondBuffer.size() > 0)
       {
          row.secondBytes = getSecondBuffer();
       }

       if (includeFileDate)
       {
         if (eighthBuffer.size() > 0)
         {
            row.eighthBytes = getEighthBuffer();
         }
         if (thirdBuffer.size() > 0)
         {
            row.thirdBytes = getThirdBuffer();
         }
         if (fourthBuffer.size() > 0)
         {
            row.fourthBytes = getFourthBuffer();
         }
         if (fifthBuffer.size() > 0)
         {
            row.fifthBytes = getFifthBuffer();
         }
         if (sixthBuffer.size() > 0)
         {
            row.sixthBytes = getSixthBuffer();
         }
         if (seventhBuffer.size() > 0)
         {
            row.seventhBytes = getSeventhBuffer();
         }
       }
       // The row is refreshed even when nothing was copied.
       KeyUtil2.refresh(row);
    }

    /**
     *
     * @throws CloneNotSupportedException
     * @return Object
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
       return super.clone();
    }

    /**
     * Clears all buffers.
     */
    public void reset()
    {
       // All ten buffers are cleared; position is not touched.
       firstBuffer.clear();
       secondBuffer.clear();
       thirdBuffer.clear();
       fourthBuffer.clear();
       fifthBuffer.clear();
       sixthBuffer.clear();
       seventhBuffer.clear();
       eighthBuffer.clear();
       ninthBuffer.clear();
       tenthBuffer.clear();
    }

    /**
     *
     * @return boolean
     */
    public boolean isEmpty()
    {
       // The ninth and tenth buffers, and the position, do not affect emptiness.
       if (  secondBuffer.size() > 0 ||
             firstBuffer.size() > 0 ||
             thirdBuffer.size() > 0 ||
             fourthBuffer.size() > 0 ||
             fifthBuffer.size() > 0 ||
             sixthBuffer.size() > 0 ||
             seventhBuffer.size() > 0 ||
             eighthBuffer.size() > 0)
       {
           return false;
       }
       return true;
    }

    /**
     *
     * @param buffer ByteBuffer2
     * @return byte[]
     */
    private byte[] readBytes(ByteBuffer2 buffer)
    {
         return buffer.toByteArray();
    }

    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 firstBuffer = new ByteBuffer2();

    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 secondBuffer = new ByteBuffer2();
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 thirdBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 fourthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 fifthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 sixthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 seventhBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 eighthBuffer;
     /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 ninthBuffer;
     /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteBuffer2 tenthBuffer;

    /**
     * The actual position
     */
    private int position;

    {
        // This block runs before any constructor body, so reset() never sees a null buffer.
        thirdBuffer = new ByteBuffer2();
        fourthBuffer = new ByteBuffer2();
        fifthBuffer = new ByteBuffer2();
        sixthBuffer = new ByteBuffer2();
        seventhBuffer = new ByteBuffer2();
        eighthBuffer = new ByteBuffer2();
        ninthBuffer = new ByteBuffer2();
        tenthBuffer = new ByteBuffer2();

    }


}
