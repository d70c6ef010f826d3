/*
 * A packet that lists supported versions after the connection-id header. writeTo writes the header
 * and then each version as a 4-byte integer, and readFrom reads the header and then as many
 * versions as the remaining bytes allow. Both record the final buffer position in size.
 */
package RenvaLin;

class VersionNegotiation extends ConnectionIdPacket{
  private long[] supportedVersions = null;

  public VersionNegotiation(){
    super();
  }

  public long[] getSupportedVersions(){
    return supportedVersions;
  }

  public void setSupportedVersions(long[] versions){
    supportedVersions = versions;
  }

  @Override
  public void writeTo(FrameBuffer  buffer, MessageCodec encCodec){
    writeHeader(buffer);
    // supportedVersions must be set before writeTo or toString, since both loop over it.
    for( int ii=0; ii<supportedVersions.length; ii++ ){
      buffer.writeInt(supportedVersions[ii]);
    }
    size = buffer.position();
  }

  @Override
  public void readFrom(FrameBuffer  buffer, MessageCodec encCodec){
    readHeader(buffer);
    // With 10 bytes remaining, two versions are read and the last 2 bytes are left unread.
    supportedVersions = new long[buffer.remaining()/4];
    for( int ii=0; ii<supportedVersions.length; ii++ ){
      // The mask keeps each version unsigned, so a value read as -1 is stored as 4294967295.
      supportedVersions[ii] = buffer.readInt() & 0xFFFFFFFFL;
    }
    size = buffer.position();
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
