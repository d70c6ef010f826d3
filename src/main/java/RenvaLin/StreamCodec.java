package RenvaLin;

public class StreamCodec implements CipherTransform2 {

    private byte[] output = new byte[0];
    private CipherEngine2 compressor;

    @Override
    public void init(String cryptlabel, byte[] props) throws KeyException {
        compressor = new CipherEngine2(cryptlabel);
        compressor.setKey(props);
        compressor.reset();

    }

    @Override
    public void update(byte[] content, boolean flush) throws KeyException {
        if (flush) {
            compressor.doFinal(content, 0, content.length);
            output = compressor.getResult();
        } else {
            compressor.update(content, 0, content.length, null, 0);
        }
    }

    @Override
    public void reset() throws KeyException {
        compressor.reset();
    }

    @Override
    public byte[] getOutput() {
        return output;
    }

}
