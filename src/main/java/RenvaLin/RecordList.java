/*
 * Decodes and encodes a sequence of revoked-certificate entries wrapped under tag 0x30. Parsing
 * reads entries until the data ends or one is incomplete. Encoding writes every entry to a buffer,
 * wraps it with the tag and then copies it to the output.
 */
package RenvaLin;

import java.util.Vector;

class RecordList extends AbstractRecord {
  Vector records;

  public RecordList() {
    records = new Vector();
    tag = 0x30;
  }

  @Override
  protected int parse(byte[] data, int offset) {
    while (offset < data.length) {
      RevokedCertificate cblock = new RevokedCertificate();
      offset = cblock.decode(data, offset);
      // An incomplete entry is not added, and finishDecode is skipped for this pass.
      if (!cblock.decoded) return offset; // not all here yet
      records.add(cblock);
    }
    return finishDecode(data, offset);
  }

  @Override
  public void encode(ByteWriter out) throws CompressionException {
    ByteWriter rw = new ByteWriter();
    for (int i = 0; i < records.size(); i++) {
      ((RevokedCertificate) records.get(i)).encode(rw);
    }
    rw.wrap(tag);
    out.write(rw.toByteArray());
  }
}
