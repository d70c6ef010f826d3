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
          reset();
          position = 0;
    }

    /**
     * Returns the first buffer of RowData
     * @return byte[]
     */
    public byte[] getFirstBuffer()
    {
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
        return readBytes(fourthBuffer);
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getFourthBuffer()
    {
        return readBytes(thirdBuffer);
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
            row.thirdBytes = getFourthBuffer();
         }
         if (fourthBuffer.size() > 0)
         {
            row.fourthBytes = getThirdBuffer();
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
       KeyUtil.refresh(row);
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
     * @param buffer ByteAccumulator
     * @return byte[]
     */
    private byte[] readBytes(ByteAccumulator buffer)
    {
         return buffer.toByteArray();
    }

    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator firstBuffer = new ByteAccumulator();

    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator secondBuffer = new ByteAccumulator();
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator thirdBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator fourthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator fifthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator sixthBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator seventhBuffer;
    /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator eighthBuffer;
     /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator ninthBuffer;
     /**
     * @supplierCardinality 0..1
     * @directed
     */
    private ByteAccumulator tenthBuffer;

    /**
     * The actual position
     */
    private int position;

    {
        thirdBuffer = new ByteAccumulator();
        fourthBuffer = new ByteAccumulator();
        fifthBuffer = new ByteAccumulator();
        sixthBuffer = new ByteAccumulator();
        seventhBuffer = new ByteAccumulator();
        eighthBuffer = new ByteAccumulator();
        ninthBuffer = new ByteAccumulator();
        tenthBuffer = new ByteAccumulator();

    }


}
