/*
 * Carries a byte payload inside a type-9 record and, on decode, parses that payload into nested
 * records with the given factory.
 */
package RenvaLin;

import java.util.Vector;

class RecordBuffer extends RecordBase
{
  private byte[] payload   = null;
  private Vector records  = new Vector();
  private RecordFactory factory = null;

  public Vector getRecords()
  {
    return records;
  }

  /**
   * True when bit 0x4 of the record flags is set.
   */
  public boolean hasFlagFour() { return ( getFlags() & 0x4 ) == 0x4; }

  public RecordBuffer( RecordFactory recordFactory )
  {
    factory = recordFactory;
  }

  @Override
  public byte[] encode()
  {
    BitBuffer bs = new BitBuffer();
    bs.writeBytes( payload );
    // The type is forced to 9 on every encode, whatever was decoded.
    setRecordType( 9 );
    setBody( bs.toByteArray() );
    return super.encode();
  }

  @Override
  public void decode( byte[] bytes )
  {
    super.decode( bytes );
    payload = new BitBuffer( getBody() ).readBytes();
    records = RecordParser.parse( payload, 0, getLength(), factory );
  }
}
