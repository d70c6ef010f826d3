package RenvaLin;

/**
 * The byte fields a RowDataBuffer copies out (the third to eighth only when the file date is
 * included), and the key made from them (KeyUtil2.refresh), equal for records with equal fields.
 */
class RowRecord {
    byte[] firstBytes;
    byte[] secondBytes;
    byte[] thirdBytes;
    byte[] fourthBytes;
    byte[] fifthBytes;
    byte[] sixthBytes;
    byte[] seventhBytes;
    byte[] eighthBytes;
    String key;

    byte[][] fields() {
        return new byte[][] { firstBytes, secondBytes, thirdBytes, fourthBytes, fifthBytes, sixthBytes, seventhBytes,
                eighthBytes };
    }

    public String getKey() {
        return key;
    }
}
