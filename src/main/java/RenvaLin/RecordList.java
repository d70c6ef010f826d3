package RenvaLin;

import java.util.Vector;

class RecordList extends AbstractRecord {
  Vector records;

  public RecordList() {
    records = new Vector();
    recordType = 0x30;
  }

  @Override
  protected int readRecords(byte[] data, int offset) {
    while (offset < data.length) {
      CompoundBlock cblock = new CompoundBlock();
      offset = cblock.read(data, offset);
      records.add(cblock);
    }
    return readRemainder(data, offset);
  }

  @Override
  public void writeRecords(ByteWriter out) throws CompressionException {
    ByteWriter rw = new ByteWriter();
    for (int i = 0; i < records.size(); i++) {
      ((CompoundBlock) records.get(i)).writeTo(rw);
    }
    rw.finishRecord(recordType);
    out.write(rw.toByteArray());
  }
}
