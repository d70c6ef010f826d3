/*
 * Adapts a CipherEngine2 to CipherTransform2: init builds and keys the engine, update feeds whole
 * arrays into it, and a flushing update finishes with doFinal and keeps the result for getOutput.
 * init must come first, and getOutput returns an empty array until a flush happens.
 */
package RenvaLin;

public class StreamCodec implements CipherTransform2 {

    private byte[] output = new byte[0];
    private CipherEngine2 encryptor;

    @Override
    public void init(String cryptlabel, byte[] props) throws KeyException {
        encryptor = new CipherEngine2(cryptlabel);
        encryptor.setKey(props);
        encryptor.reset();

    }

    @Override
    public void update(byte[] content, boolean flush) throws KeyException {
        if (flush) {
            encryptor.doFinal(content, 0, content.length);
            output = encryptor.getResult();
        } else {
            encryptor.update(content, 0, content.length, null, 0);
        }
    }

    @Override
    public void reset() throws KeyException {
        encryptor.reset();
    }

    @Override
    public byte[] getOutput() {
        return output;
    }

}
