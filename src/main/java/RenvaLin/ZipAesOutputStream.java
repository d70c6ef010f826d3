package RenvaLin;

import java.io.IOException;

class ZipAesOutputStream implements ArchiveOutput {

    ArchiveOutput target = null;
    byte[] aesKey = null;
    byte[] hmacKey = null;
    byte[] salt = null;
    byte[] passwordVerifier = null;
    AesEncryptor aesEngine = null;
    MacEngine hmac = null;
    int bytesWritten = 0;
    boolean finished = false;
    byte[] buffer = new byte[16];
    int bufferedCount = 0;

    private void initialize(int keySizeKB, byte[] password, KeyMaterial keyMaterial) throws Exception {
        keyMaterial.deriveKeysWithSalt(password, new KeyStrength(keySizeKB));
        salt = keyMaterial.getSalt();
        aesKey = keyMaterial.getKey();
        hmacKey = keyMaterial.getIv();
        passwordVerifier = keyMaterial.getMac();
        try {
            aesEngine = new AesEncryptor(aesKey);
            hmac = KeyUtil.createMac("hmacsha1");
            KeyUtil.init(hmac, hmacKey);
            hmac.reset();
        } catch (Exception ex) {
            throw new IOException(CompressionException.describe(ex));
        }
    }

    /**
     * Construct an AES output stream that is backed by another.
     *
     * @param target backing output stream.
     * @param keySizeKB key size.
     * @param password user password.
     * @throws IOException
     */
    public ZipAesOutputStream(ArchiveOutput target, int keySizeKB, byte[] password, KeyMaterial keyMaterial) throws IOException {
        this.target = target;
        try {
            initialize(keySizeKB, password, keyMaterial);
        } catch (Exception ex) {
            throw new IOException(CompressionException.describe(ex));
        }
        // Write salt & password verifier.
        target.write(salt, 0, salt.length);
        target.write(passwordVerifier, 0, passwordVerifier.length);
        bytesWritten += salt.length + passwordVerifier.length;
    }

    /**
     * Get the number of salt, password verifier and authentication code bytes written.
     *
     * @return number of bytes counted.
     */
    public int getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void setOption(boolean value) {
    }

    /**
     * Write block of data to stream.
     *
     * @param buffer byte buffer.
     * @param offset offset in buffer.
     * @param length number of bytes to write.
     * @throws IOException when error.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (finished) {
            throw new IOException("Zip AES output was already finished.");
        }
        try {
            if (bufferedCount > 0) {
                int start = 0;
                int request = 16 - bufferedCount;
                if (length < request) {
                    request = length;
                }
                System.arraycopy(buffer, offset, this.buffer, bufferedCount, request);
                bufferedCount += request;
                if (bufferedCount == 16) {
                    aesEngine.process(this.buffer);
                    byte[] bufferHmac = new byte[this.buffer.length];
                    hmac.update(this.buffer, 0, this.buffer.length, bufferHmac, start);

                    target.write(this.buffer, 0, 16);
                    bufferedCount = 0;
                }
                offset += request;
                length -= request;
            }
            if (length > 0) {
                int requestBlock = length - length % 16;
                if (requestBlock > 0) {
                    byte[] blockBuffer = StringUtil2.subArray(buffer, offset, requestBlock);
                    aesEngine.process(blockBuffer);
                    hmac.update(blockBuffer, 0, blockBuffer.length, blockBuffer, 0);
                    target.write(blockBuffer, 0, blockBuffer.length);
                }
                System.arraycopy(buffer, offset + requestBlock, this.buffer, 0, length % 16);
                bufferedCount = length % 16;
            }
        } catch (Exception ex) {
            throw new IOException(CompressionException.describe(ex));
        }
    }

    /**
     * Write a single byte to stream.
     *
     * @param value byte value, 0-255.
     * @throws IOException when error.
     */
    @Override
    public void write(int value) throws IOException {
        byte[] oneByte = new byte[1];
        oneByte[0] = (byte) value;
        write(oneByte, 0, 1);
    }

    /**
     * Finish the stream if not yet finished.
     *
     * @return backing object.
     * @throws IOException on error.
     */
    public ArchiveOutput getFinishedOutput() throws IOException {
        if (!finished) {
            writeAuthCode();
        }
        return target;
    }

    private void writeAuthCode() throws IOException {
        try {
            if (bufferedCount > 0) {
                aesEngine.process(this.buffer);
                hmac.update(this.buffer, 0, bufferedCount, this.buffer, 0);

                target.write(this.buffer, 0, bufferedCount);
            }
            byte[] zeroBuffer = ByteArrays.EMPTY_BYTES;
            hmac.finish(zeroBuffer, 0, 0);
            // Write first 10 bytes of HMAC value.
            byte[] hmacValue = KeyUtil.macResult(hmac);
            target.write(hmacValue, 0, 10);
            this.bytesWritten += 10;
            finished = true;
        } catch (Exception ex) {
            throw new IOException(CompressionException.describe(ex));
        }
    }

    /**
     * Finish stream.
     *
     * @throws IOException on error or when already finished.
     */
    @Override
    public void finish() throws IOException {
        if (!finished) {
            writeAuthCode();
        } else {
            throw new IOException("Zip AES output was already finished.");
        }
    }

    /**
     * Close the current entry of the backing output.
     *
     * @throws IOException
     */
    @Override
    public void closeEntry() throws IOException {
        target.closeEntry();
    }

    @Override
    public void putEntry(String path) throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public boolean hasEntry(String path) throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public void finishArchive() throws IOException {
        throw new IOException("Not supported.");
    }

    @Override
    public boolean isRandomAccess() {
        return false;
    }
}
