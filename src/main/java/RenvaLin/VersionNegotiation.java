package RenvaLin;

class VersionNegotiation extends BaseMessage{
  private long[] supportedVersions = null;

  public VersionNegotiation(){
    super();
  }

  @Override
  public void encode(FrameBuffer  buffer, MessageCodec encCodec){
    encodeHeader(buffer);
    for( int ii=0; ii<supportedVersions.length; ii++ ){
      buffer.writeUInt32(supportedVersions[ii]);
    }
    length = buffer.getPosition();
  }

  @Override
  public void decode(FrameBuffer  buffer, MessageCodec encCodec){
    decodeHeader(buffer);
    supportedVersions = new long[buffer.getRemaining()/4];
    for( int ii=0; ii<supportedVersions.length; ii++ ){
      supportedVersions[ii] = buffer.readInt32() & 0xFFFFFFFFL;
    }
    length = buffer.getPosition();
  }

  @Override
  public String toString(){
    StringBuilder sb = new StringBuilder();
    sb.append( "[VERSION_NEG] " );
    appendHeader(sb);
    sb.append(", SupportedVers(");
    for( int ii=0; ii<supportedVersions.length; ii++ ){
      sb.append( (ii>0?", ":"") + StringUtil2.toHex(supportedVersions[ii],4) );
    }
    sb.append( ")" );
    return sb.toString();
  }
}
