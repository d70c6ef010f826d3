/*
 * Executes a prepared statement looked up by ID: it decodes parameter values from the binary
 * execute payload, merges earlier-stored long data for string types, binds them as positional
 * parameters named "1", "2", and so on, and answers a query with a binary row set and any other
 * statement with an OK packet carrying the update count.
 */
package RenvaLin;

import java.nio.charset.Charset;

final class PreparedExecutor extends CommandHandler
{
  private final ObjectRegistry statements;

  public PreparedExecutor( AbstractSequencedSource input, ServerSession options, ObjectRegistry statements )
  {
    super( input, options );
    this.statements = statements;
  }

  @Override
public Response2 execute( CommandPacket cmdPrepare ) throws Exception
  {
  this.logger.log( 2, session.getSessionId(), CommandPacket.nameOf( cmdPrepare.getCommand() ) + " " + cmdPrepare.getStatementId() );

  long id = cmdPrepare.getStatementId();
  byte[] args = cmdPrepare.getPayload();

  ResourceEntry re = statements.get( id );
  if( re == null )
    throw new ConfigException( "Connection", Messages.translate( "No prepared SQL statement." ) );

  PacketReader ar = new PacketReader( args );
  int col, count =  re.outputs.length;

  Charset encoding = session.getCharset();
  int bytesToReturn = session.getBytesToReturn();

  int[] types = new int[count];
  Object[] values = new Object[count];

  // Skips a one-byte and a four-byte field that precede the null bitmap.
  ar.readByte();
  ar.readInt();

  if( count > 0 )
  {
    // One bit per parameter, rounded up: 10 parameters take (10+7)/8 = 2 bytes, and parameter 9 is
    // bit 1 of byte 1.
    int dummy = (count + 7) / 8;
    byte[] nullbitmap = ar.readBytes( dummy );
    int boundFlag = ar.readByte();

    // Types are sent only when the flag is 1; otherwise every type stays 0. The top bit of each
    // 16-bit code is cleared.
    if( boundFlag == 1 )
      for( col = 0; col < count; col++ )
        types[col] = ar.readShort() & 0x7fff;

    for( col = 0; col < count; col++ )
    {
      boolean isNull = ( nullbitmap[col/8] & ( 1 << ( col % 8 ) ) ) > 0;

      Object tmp = re.values[col];
      // Parameters with stored data in re.values are not read from the payload.
      if( tmp == null )
        values[col] = isNull ? null : MysqlTypeCodec.readBinaryValue( types[col], ar, encoding );
    }
  }

  for( col = 0; col < count; col++ )
  {
    byte[] ba = (byte[])re.values[col];

    if( ba != null  )
    {
      int type = types[col];

      // For type codes 15, 253 and 254 the stored bytes, cut to the session's byte limit, are
      // appended to the decoded value.
      if( type == 15 || type == 253 || type == 254 )
      {
        Object currentValue = values[col];
        StringBuilder msg = new StringBuilder();
        if( currentValue != null )
          msg.append( (String)currentValue );
        msg.append( new String( ba, 0, Math.min( ba.length, bytesToReturn ), encoding ) );
        values[col] = msg.toString();
      }
    }
  }

  FieldSpec params = new FieldSpec();
  for( col = 0; col < count; col++ )
    params.add( new QueryParameter( ( col + 1 ) + "", values[col] ) );

  EvalRow r = getDatabase( re.name ).metadata.executePrepared( re.owner, params );

  if( re.owner.isQuery() )
    try
    {
      ColumnInfo[] c = ResultMetadata.describe( r, session.getOptions() );
      RowSet p = new RowSet( re.name, c, r );
      p.setBinary( true );
      return new RowSetWriter( this.logger, session, p, false );
    }
    catch( Exception ex )
    {
      // Closing errors are ignored so the original exception propagates.
      if( r != null )
        try { r.close(); } catch( Exception ex2 ) { /* throw original. */ }
      throw ex;
    }
  else
    return new OkResponse( session, new OkPacket( r.getUpdateCount(), 0, 0, "" ), false );
  }
}
