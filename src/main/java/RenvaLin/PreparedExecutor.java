package RenvaLin;

import java.nio.charset.Charset;

final class PreparedExecutor extends CommandHandler
{
  private final ObjectRegistry statements;

  public PreparedExecutor( AbstractSequencedSource input, Connection2 options, ObjectRegistry statements )
  {
    super( input, options );
    this.statements = statements;
  }

  @Override
public Response executePrepared( CommandPacket cmdPrepare ) throws Exception
  {
  this.input.log( 2, context.getName(), CommandPacket.nameOf( cmdPrepare.getCommand() ) + " " + cmdPrepare.getStatementId() );

  long id = cmdPrepare.getStatementId();
  byte[] args = cmdPrepare.getPayload();

  ResourceEntry re = statements.get( id );
  if( re == null )
    throw new ConfigException( "Connection", Messages.translate( "No prepared SQL statement." ) );

  PacketReader ar = new PacketReader( args );
  int col, count =  re.outputs.length;

  Charset encoding = context.getCharset();
  int bytesToReturn = context.getBytesToReturn();

  int[] types = new int[count];
  Object[] values = new Object[count];

  ar.readByte();
  ar.readInt();

  if( count > 0 )
  {
    int dummy = (count + 7) / 8;
    byte[] nullbitmap = ar.readBytes( dummy );
    int boundFlag = ar.readByte();

    if( boundFlag == 1 )
      for( col = 0; col < count; col++ )
        types[col] = ar.readShort() & 0x7fff;

    for( col = 0; col < count; col++ )
    {
      boolean isNull = ( nullbitmap[col/8] & ( 1 << ( col % 8 ) ) ) > 0;

      Object tmp = re.values[col];
      if( tmp == null )
        values[col] = isNull ? null : ValueDecoder.decode( types[col], ar, encoding );
    }
  }

  for( col = 0; col < count; col++ )
  {
    byte[] ba = (byte[])re.values[col];

    if( ba != null  )
    {
      int type = types[col];

      if( type == 15 || type == 253 || type == 254 )
      {
        Object currentValue = values[col];
        StringBuilder msg = new StringBuilder();
        if( currentValue != null )
          msg.append( (String)currentValue );
        msg.append( TextDecoder.decode( ba, bytesToReturn ) );
        values[col] = msg.toString();
      }
    }
  }

  FieldSpec params = new FieldSpec();
  for( col = 0; col < count; col++ )
    params.add( new ParamValue( ( col + 1 ) + "", values[col] ) );

  QueryResult r = getDatabase( re.name ).execute( re.owner, params );

  if( re.owner.returnsRows() )
    try
    {
      ColumnDefinition[] c = ResultMetadata.describe( r, context.getOptions() );
      ResultCursor p = new ResultCursor( re.name, c, r );
      p.setBinary( true );
      return new RowSetWriter( this.input, context, p, false );
    }
    catch( Exception ex )
    {
      if( r != null )
        try { r.close(); } catch( Exception ex2 ) { /* throw original. */ }
      throw ex;
    }
  else
    return new OkResponse( context, new OkPacket( r.getUpdateCount(), 0, 0, "" ), false );
  }
}
