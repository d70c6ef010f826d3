package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SSH transport layer (RFC 4253) for either side: the version exchange, the binary packet
 * protocol with its ciphers and MACs, and key exchange (curve25519-sha256 per RFC 8731,
 * ecdh-sha2-nistp256/384/521 per RFC 5656) with host key signatures, first and repeated.
 * readMessage gives the next message of the layers above it; sendMessage sends one (held back
 * while a key exchange is running).
 */
class SshTransport {
    static final int DISCONNECT = 1, IGNORE = 2, UNIMPLEMENTED = 3, DEBUG = 4, EXT_INFO = 7;
    static final int KEXINIT = 20, NEWKEYS = 21, KEX_ECDH_INIT = 30, KEX_ECDH_REPLY = 31;
    private static final int MAX_PACKET = 256 * 1024 + 1024;

    /** Decides on the server's host key (client side). */
    interface HostKeyCheck {
        boolean accept(KeyInfo hostKey, String algorithm);
    }

    private final boolean server;
    private final InputStream in;
    private final OutputStream out;
    String localVersion = "SSH-2.0-RenvaLin_SSH";
    String remoteVersion = "";
    String[] kexAlgorithms = SshConstants.DEFAULT_KEX_ALGORITHMS;
    String[] hostKeyAlgorithms = SshConstants.DEFAULT_PUBLIC_KEY_ALGORITHMS;
    String[] encryptionAlgorithms = SshConstants.DEFAULT_ENCRYPTION_ALGORITHMS;
    String[] macAlgorithms = SshConstants.DEFAULT_MAC_ALGORITHMS;
    String[] compressionAlgorithms = SshConstants.DEFAULT_COMPRESSION_ALGORITHMS;
    /** The server's host keys: the certificate first, then alternates. */
    Vector hostKeys = new Vector();
    HostKeyCheck hostKeyCheck;
    /** The signature algorithms sent in EXT_INFO server-sig-algs (server), null for none. */
    String serverSigAlgs;
    /** The server-sig-algs the server announced (client). */
    String peerSigAlgs = "";
    long rekeyThreshold = 1L << 30;

    private Codec sender, receiver, nextSender, nextReceiver;
    private int sendSeq, recvSeq, lastSeq;
    private final Object sendLock = new Object();
    private boolean kexSending;
    private final Vector held = new Vector();
    private byte[] myKexInit, peerKexInit;
    private byte[] sessionId;
    private String kex, hostKeyAlgorithm, encIn, encOut, macIn, macOut;
    private int kexCount;
    private long bytesSinceKex;
    private KeyInfo serverHostKey;
    public long bytesSent, bytesReceived;

    SshTransport(InputStream in, OutputStream out, boolean server) {
        this.in = in;
        this.out = out;
        this.server = server;
    }

    public boolean isServer() {
        return server;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public String getRemoteVersion() {
        return remoteVersion;
    }

    public KeyInfo getServerHostKey() {
        return serverHostKey;
    }

    /** The negotiated algorithms: kex, host key, cipher in and out, MAC in and out. */
    public String describeAlgorithms() {
        return kex + ", " + hostKeyAlgorithm + ", " + encIn + "/" + encOut + ", " + macIn + "/" + macOut;
    }

    /** Exchanges version lines and sends the first KEXINIT. */
    public void start() throws IOException {
        out.write(StringUtil2.toAsciiBytes(localVersion + "\r\n"));
        out.flush();
        for (int lines = 0; ; lines++) {
            String line = readLine();
            if (line.startsWith("SSH-")) {
                remoteVersion = line;
                break;
            }
            if (server || lines > 50)
                throw new CompressionException(1002, "The peer did not send an SSH version line: \"" + line + "\".");
        }
        if (!remoteVersion.startsWith("SSH-2.0-") && !remoteVersion.startsWith("SSH-1.99-"))
            throw new CompressionException(1002, "Unsupported SSH protocol version: " + remoteVersion + ".");
        synchronized (sendLock) {
            sendKexInit();
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        while (true) {
            int c = in.read();
            if (c < 0)
                throw new EOFException("The connection was closed during the version exchange.");
            if (c == '\n')
                break;
            if (b.size() > 255)
                throw new CompressionException(1002, "The SSH version line is too long.");
            b.write(c);
        }
        String s = StringUtil2.toText(b.toByteArray());
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---- messages

    /** The next message for the layers above (user auth, connection); transport messages are handled here. */
    public BitBuffer readMessage() throws IOException {
        while (true) {
            byte[] p = readPacket();
            int type = p[0] & 0xFF;
            BitBuffer b = new BitBuffer(p);
            b.seek(1);
            switch (type) {
            case DISCONNECT: {
                int reason = b.readInt();
                throw new CompressionException(1100 + reason, "The peer disconnected: " + b.readString() + " (" + reason + ").");
            }
            case IGNORE:
            case DEBUG:
            case UNIMPLEMENTED:
                continue;
            case EXT_INFO:
                readExtInfo(b);
                continue;
            case KEXINIT:
                onKexInit(p);
                continue;
            case KEX_ECDH_INIT:
            case KEX_ECDH_REPLY:
                onKexMessage(type, b);
                continue;
            case NEWKEYS:
                if (nextReceiver == null)
                    throw new CompressionException(1014, "NEWKEYS arrived before the key exchange was done.");
                receiver = nextReceiver;
                nextReceiver = null;
                continue;
            default:
                if (sessionId == null || nextReceiver != null)
                    throw new CompressionException(1014, "Message " + type + " arrived during key exchange.");
                return b;
            }
        }
    }

    /** The sequence number of the last message read (for UNIMPLEMENTED). */
    public int getLastSequence() {
        return lastSeq;
    }

    /** Sends a message; messages of the upper layers wait while a key exchange runs. */
    public void sendMessage(byte[] payload) throws IOException {
        synchronized (sendLock) {
            int type = payload[0] & 0xFF;
            if (kexSending && (type < 1 || type > 49 || type == 5 || type == 6)) {
                held.add(payload);
                return;
            }
            writePacket(payload);
            if (!kexSending && sessionId != null && bytesSinceKex > rekeyThreshold)
                sendKexInit();
        }
    }

    /** Starts a new key exchange (new keys for the same session). */
    public void rekey() throws IOException {
        synchronized (sendLock) {
            if (!kexSending)
                sendKexInit();
        }
    }

    public void disconnect(int reason, String description) {
        try {
            BitBuffer b = new BitBuffer();
            b.writeByte(DISCONNECT);
            b.writeInt(reason);
            b.writeString(description);
            b.writeString("");
            synchronized (sendLock) {
                writePacket(b.toByteArray());
            }
        } catch (Exception e) {
            // the connection is going anyway
        }
    }

    private void readExtInfo(BitBuffer b) {
        int n = b.readInt();
        for (int i = 0; i < n; i++) {
            String name = b.readString();
            String value = b.readString();
            if (name.equals("server-sig-algs"))
                peerSigAlgs = value;
        }
    }

    // ---- key exchange

    private KeyPair ephemeral;

    private void sendKexInit() throws IOException {
        BitBuffer b = new BitBuffer();
        b.writeByte(KEXINIT);
        b.write(KeyUtil.randomBytes(16));
        String kexList = TextUtil.join(",", kexAlgorithms);
        if (!server && kexCount == 0)
            kexList += ",ext-info-c";
        b.writeString(kexList);
        b.writeString(TextUtil.join(",", hostKeyAlgorithms));
        for (int i = 0; i < 2; i++)
            b.writeString(TextUtil.join(",", encryptionAlgorithms));
        for (int i = 0; i < 2; i++)
            b.writeString(TextUtil.join(",", macAlgorithms));
        for (int i = 0; i < 2; i++)
            b.writeString(TextUtil.join(",", compressionAlgorithms));
        b.writeString("");
        b.writeString("");
        b.writeBoolean(false);
        b.writeInt(0);
        myKexInit = b.toByteArray();
        kexSending = true;
        writePacket(myKexInit);
    }

    private void onKexInit(byte[] payload) throws IOException {
        synchronized (sendLock) {
            if (!kexSending)
                sendKexInit();
        }
        peerKexInit = payload;
        BitBuffer b = new BitBuffer(payload);
        b.seek(17);
        String[][] lists = new String[10][];
        for (int i = 0; i < 10; i++)
            lists[i] = TextUtil.split(b.readString(), ",", true);
        boolean guessFollows = b.readBoolean();
        BitBuffer mine = new BitBuffer(myKexInit);
        mine.seek(17);
        String[][] my = new String[10][];
        for (int i = 0; i < 10; i++)
            my[i] = TextUtil.split(mine.readString(), ",", true);
        String[][] c = server ? lists : my, s = server ? my : lists;
        kex = SshConstants.negotiate(c[0], s[0], "key exchange");
        hostKeyAlgorithm = SshConstants.negotiate(c[1], s[1], "host key");
        String encCs = SshConstants.negotiate(c[2], s[2], "client to server encryption");
        String encSc = SshConstants.negotiate(c[3], s[3], "server to client encryption");
        String macCs = aead(encCs) ? "" : SshConstants.negotiate(c[4], s[4], "client to server MAC");
        String macSc = aead(encSc) ? "" : SshConstants.negotiate(c[5], s[5], "server to client MAC");
        SshConstants.negotiate(c[6], s[6], "client to server compression");
        SshConstants.negotiate(c[7], s[7], "server to client compression");
        encIn = server ? encCs : encSc;
        encOut = server ? encSc : encCs;
        macIn = server ? macCs : macSc;
        macOut = server ? macSc : macCs;
        if (server && kexCount == 0 && serverSigAlgs != null && Arrays.asList(lists[0]).contains("ext-info-c"))
            sendExtInfoAfterKex = true;
        if (guessFollows && !lists[0][0].equals(kex))
            throw new CompressionException(1003, "Wrong key exchange guesses are not supported.");
        ephemeral = generateEphemeral();
        if (!server) {
            BitBuffer init = new BitBuffer();
            init.writeByte(KEX_ECDH_INIT);
            init.writeBytes(publicBytes(ephemeral.getPublic()));
            synchronized (sendLock) {
                writePacket(init.toByteArray());
            }
        }
    }

    private boolean sendExtInfoAfterKex;

    private void onKexMessage(int type, BitBuffer b) throws IOException {
        if (ephemeral == null || type != (server ? KEX_ECDH_INIT : KEX_ECDH_REPLY))
            throw new CompressionException(1014, "Unexpected key exchange message " + type + ".");
        byte[] hostKeyBlob, clientQ, serverQ, signature = null;
        PrivateKey signer = null;
        if (server) {
            clientQ = b.readBytes();
            serverQ = publicBytes(ephemeral.getPublic());
            Certificate cert = hostKeyFor(hostKeyAlgorithm);
            hostKeyBlob = SshKeyUtil.getKeyInfo(cert, true).blob;
            signer = cert.getPrivateKey();
        } else {
            hostKeyBlob = b.readBytes();
            serverQ = b.readBytes();
            signature = b.readBytes();
            clientQ = publicBytes(ephemeral.getPublic());
        }
        byte[] k = sharedSecret(server ? clientQ : serverQ);
        BitBuffer kEnc = new BitBuffer();
        kEnc.writeMpint(new BigInteger(1, k));
        BitBuffer h = new BitBuffer();
        h.writeString(server ? remoteVersion : localVersion);
        h.writeString(server ? localVersion : remoteVersion);
        h.writeBytes(server ? peerKexInit : myKexInit);
        h.writeBytes(server ? myKexInit : peerKexInit);
        h.writeBytes(hostKeyBlob);
        h.writeBytes(clientQ);
        h.writeBytes(serverQ);
        h.write(kEnc.toByteArray());
        byte[] hash = digest().digest(h.toByteArray());
        if (sessionId == null)
            sessionId = hash;
        if (server) {
            BitBuffer reply = new BitBuffer();
            reply.writeByte(KEX_ECDH_REPLY);
            reply.writeBytes(hostKeyBlob);
            reply.writeBytes(serverQ);
            reply.writeBytes(SshKeyUtil.sign(signer, hostKeyAlgorithm, hash));
            synchronized (sendLock) {
                writePacket(reply.toByteArray());
            }
        } else {
            KeyInfo key = SshKeyUtil.parsePublicKey(hostKeyBlob);
            String keyType = hostKeyAlgorithm.startsWith("rsa-sha2-") ? "ssh-rsa" : hostKeyAlgorithm;
            if (!key.keyType.equals(keyType) || !SshKeyUtil.verify(key.publicKey, hostKeyAlgorithm, signature, hash))
                throw new CompressionException(1010, "The server's host key signature is not valid.");
            if (hostKeyCheck != null && !hostKeyCheck.accept(key, hostKeyAlgorithm))
                throw new CompressionException(1011, "The server's host key was not accepted: " + SshKeyUtil.toText(hostKeyBlob));
            serverHostKey = key;
        }
        byte[] kBytes = kEnc.toByteArray();
        Codec cs = new Codec(server ? encIn : encOut, server ? macIn : macOut, kBytes, hash, 'A', 'C', 'E');
        Codec sc = new Codec(server ? encOut : encIn, server ? macOut : macIn, kBytes, hash, 'B', 'D', 'F');
        nextReceiver = server ? cs : sc;
        ephemeral = null;
        kexCount++;
        synchronized (sendLock) {
            writePacket(new byte[] { NEWKEYS });
            sender = server ? sc : cs;
            bytesSinceKex = 0;
            kexSending = false;
            if (sendExtInfoAfterKex) {
                sendExtInfoAfterKex = false;
                BitBuffer ext = new BitBuffer();
                ext.writeByte(EXT_INFO);
                ext.writeInt(1);
                ext.writeString("server-sig-algs");
                ext.writeString(serverSigAlgs);
                writePacket(ext.toByteArray());
            }
            while (!held.isEmpty())
                writePacket((byte[]) held.remove(0));
        }
    }

    private Certificate hostKeyFor(String algorithm) {
        for (int i = 0; i < hostKeys.size(); i++) {
            Certificate c = (Certificate) hostKeys.get(i);
            if (c != null && c.hasPrivateKey()
                    && Arrays.asList(SshKeyUtil.signatureAlgorithms(SshKeyUtil.getKeyInfo(c, true))).contains(algorithm))
                return c;
        }
        throw new CompressionException(1005, "No host key can sign with " + algorithm + ".");
    }

    private MessageDigest digest() {
        try {
            return MessageDigest.getInstance(kex.endsWith("nistp384") ? "SHA-384" : kex.endsWith("nistp521") ? "SHA-512" : "SHA-256");
        } catch (Exception e) {
            throw new CompressionException(e);
        }
    }

    private KeyPair generateEphemeral() {
        try {
            if (kex.startsWith("curve25519")) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("X25519");
                return g.generateKeyPair();
            }
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec(kex.endsWith("nistp256") ? "secp256r1" : kex.endsWith("nistp384") ? "secp384r1" : "secp521r1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new CompressionException(e, 1003, "Key exchange " + kex + " failed: " + e.getMessage());
        }
    }

    private byte[] publicBytes(PublicKey k) {
        if (k instanceof XECPublicKey) {
            byte[] be = KeyUtil.toUnsignedBytes(((XECPublicKey) k).getU());
            byte[] le = new byte[32];
            for (int i = 0; i < be.length; i++)
                le[i] = be[be.length - 1 - i];
            return le;
        }
        ECPublicKey e = (ECPublicKey) k;
        return SshKeyUtil.encodePoint(e.getW(), SshKeyUtil.fieldSize(e.getParams()));
    }

    private byte[] sharedSecret(byte[] peer) {
        try {
            if (kex.startsWith("curve25519")) {
                if (peer.length != 32)
                    throw new CompressionException(1003, "Invalid curve25519 public key.");
                byte[] be = new byte[32];
                for (int i = 0; i < 32; i++)
                    be[i] = peer[31 - i];
                be[0] &= 0x7F;
                PublicKey p = KeyFactory.getInstance("XDH").generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, be)));
                KeyAgreement a = KeyAgreement.getInstance("X25519");
                a.init(ephemeral.getPrivate());
                a.doPhase(p, true);
                byte[] k = a.generateSecret();
                boolean zero = true;
                for (byte x : k)
                    zero &= x == 0;
                if (zero)
                    throw new CompressionException(1003, "The curve25519 shared secret is zero.");
                return k;
            }
            ECParameterSpec params = ((ECPublicKey) ephemeral.getPublic()).getParams();
            PublicKey p = KeyFactory.getInstance("EC").generatePublic(
                    new ECPublicKeySpec(SshKeyUtil.decodePoint(peer, SshKeyUtil.fieldSize(params)), params));
            KeyAgreement a = KeyAgreement.getInstance("ECDH");
            a.init(ephemeral.getPrivate());
            a.doPhase(p, true);
            return a.generateSecret();
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 1003, "Key exchange " + kex + " failed: " + e.getMessage());
        }
    }

    private static boolean aead(String enc) {
        return enc.endsWith("gcm@openssh.com") || enc.startsWith("chacha20-poly1305");
    }

    // ---- packets

    private void writePacket(byte[] payload) throws IOException {
        Codec c = sender;
        int bs = c == null ? 8 : c.blockSize;
        boolean lenClear = c != null && c.lengthInClear();
        int base = (lenClear ? 1 : 5) + payload.length;
        int pad = bs - base % bs;
        if (pad < 4)
            pad += bs;
        int len = 1 + payload.length + pad;
        byte[] pkt = new byte[4 + len];
        StringUtil2.writeLong(len, pkt, 0, 4);
        pkt[4] = (byte) pad;
        System.arraycopy(payload, 0, pkt, 5, payload.length);
        System.arraycopy(KeyUtil.randomBytes(pad), 0, pkt, 5 + payload.length, pad);
        byte[] wire = c == null ? pkt : c.seal(pkt, sendSeq);
        out.write(wire);
        out.flush();
        sendSeq++;
        bytesSent += wire.length;
        bytesSinceKex += wire.length;
    }

    private byte[] readPacket() throws IOException {
        Codec c = receiver;
        byte[] pkt;
        if (c == null) {
            byte[] head = readFully(4);
            int len = checkLength(StringUtil2.readInt(head, 0, 4));
            pkt = ByteArrays.concat(head, readFully(len));
        } else {
            pkt = c.open(this, recvSeq);
        }
        lastSeq = recvSeq;
        recvSeq++;
        bytesReceived += pkt.length;
        int len = pkt.length - 4;
        int pad = pkt[4] & 0xFF;
        if (pad < 4 || pad > len - 2)
            throw new CompressionException(1014, "Invalid packet padding.");
        return Arrays.copyOfRange(pkt, 5, 4 + len - pad);
    }

    int checkLength(int len) {
        if (len < 5 || len > MAX_PACKET)
            throw new CompressionException(1014, "Invalid packet length " + (len & 0xFFFFFFFFL) + ".");
        return len;
    }

    byte[] readFully(int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0)
                throw new EOFException("The connection was closed.");
            off += r;
        }
        return b;
    }

    /** The cipher and MAC state of one direction. */
    private class Codec {
        final String enc;
        final int blockSize;
        Cipher ctr;
        byte[] key, iv, headerKey;
        MacEngine mac;
        int macLength;
        boolean etm;

        Codec(String enc, String macName, byte[] k, byte[] h, char ivLetter, char keyLetter, char macLetter) {
            this.enc = enc;
            try {
                if (enc.startsWith("chacha20-poly1305")) {
                    if (BaseWriter3.fipsEnabled)
                        throw new CompressionException(1004, "Chacha is not supported in FIPS compliance mode.");
                    byte[] both = derive(k, h, keyLetter, 64);
                    key = Arrays.copyOf(both, 32);
                    headerKey = Arrays.copyOfRange(both, 32, 64);
                    blockSize = 8;
                } else if (enc.endsWith("gcm@openssh.com")) {
                    key = derive(k, h, keyLetter, enc.startsWith("aes256") ? 32 : 16);
                    iv = derive(k, h, ivLetter, 12);
                    blockSize = 16;
                } else if (enc.endsWith("-ctr")) {
                    int size = enc.startsWith("aes256") ? 32 : enc.startsWith("aes192") ? 24 : 16;
                    ctr = Cipher.getInstance("AES/CTR/NoPadding");
                    ctr.init(keyLetter == 'C' == server ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
                            new SecretKeySpec(derive(k, h, keyLetter, size), "AES"), new IvParameterSpec(derive(k, h, ivLetter, 16)));
                    blockSize = 16;
                } else {
                    blockSize = 8;
                }
                if (!aead(enc)) {
                    etm = macName.endsWith("-etm@openssh.com");
                    String base = etm ? macName.substring(0, macName.length() - 16) : macName;
                    String jca = base.equals("hmac-sha2-256") ? "HmacSHA256" : base.equals("hmac-sha2-512") ? "HmacSHA512" : "HmacSHA1";
                    mac = new MacEngine(jca);
                    macLength = mac.getMacSize() / 8;
                    mac.init(derive(k, h, macLetter, macLength));
                }
            } catch (CompressionException e) {
                throw e;
            } catch (Exception e) {
                throw new CompressionException(e, 1004, "Cannot set up " + enc + ": " + e.getMessage());
            }
        }

        boolean lengthInClear() {
            return etm || aead(enc);
        }

        private byte[] derive(byte[] k, byte[] h, char letter, int size) {
            MessageDigest md = digest();
            md.update(k);
            md.update(h);
            md.update((byte) letter);
            md.update(sessionId);
            byte[] out = md.digest();
            while (out.length < size) {
                md.update(k);
                md.update(h);
                md.update(out);
                out = ByteArrays.concat(out, md.digest());
            }
            return Arrays.copyOf(out, size);
        }

        private byte[] seqBytes(int seq, int size) {
            byte[] b = new byte[size];
            StringUtil2.writeLong(seq & 0xFFFFFFFFL, b, size - 4, 4);
            return b;
        }

        private byte[] macOf(int seq, byte[] data, int off, int len) {
            mac.reset();
            mac.update(seqBytes(seq, 4), 0, 4, null, 0);
            mac.finish(data, off, len);
            return mac.getResult();
        }

        private void nextIv() {
            for (int i = 11; i >= 4; i--)
                if (++iv[i] != 0)
                    break;
        }

        /** The wire form of a plain packet. */
        byte[] seal(byte[] pkt, int seq) {
            try {
                if (headerKey != null) {
                    byte[] nonce = seqBytes(seq, 8);
                    ChachaEngine e = new ChachaEngine();
                    e.setKeyAndNonce(headerKey, nonce, 0);
                    e.process(pkt, 0, 4);
                    byte[] polyKey = new byte[32];
                    e.setKeyAndNonce(key, nonce, 0);
                    e.process(polyKey);
                    e.setKeyAndNonce(key, nonce, 1);
                    e.process(pkt, 4, pkt.length - 4);
                    return ByteArrays.concat(pkt, ChachaPolyCipher.poly1305(polyKey, pkt));
                }
                if (iv != null) {
                    Cipher g = Cipher.getInstance("AES/GCM/NoPadding");
                    g.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                    g.updateAAD(pkt, 0, 4);
                    byte[] ct = g.doFinal(pkt, 4, pkt.length - 4);
                    nextIv();
                    return ByteArrays.concat(Arrays.copyOf(pkt, 4), ct);
                }
                if (etm) {
                    if (ctr != null)
                        ctr.update(pkt, 4, pkt.length - 4, pkt, 4);
                    return ByteArrays.concat(pkt, macOf(seq, pkt, 0, pkt.length));
                }
                byte[] m = mac == null ? new byte[0] : macOf(seq, pkt, 0, pkt.length);
                if (ctr != null)
                    ctr.update(pkt, 0, pkt.length, pkt, 0);
                return ByteArrays.concat(pkt, m);
            } catch (CompressionException e) {
                throw e;
            } catch (Exception e) {
                throw new CompressionException(e, 1015, "Packet encryption failed: " + e.getMessage());
            }
        }

        /** Reads and opens one packet (length field included). */
        byte[] open(SshTransport t, int seq) throws IOException {
            try {
                if (headerKey != null) {
                    byte[] head = t.readFully(4);
                    byte[] nonce = seqBytes(seq, 8);
                    byte[] plainHead = head.clone();
                    ChachaEngine e = new ChachaEngine();
                    e.setKeyAndNonce(headerKey, nonce, 0);
                    e.process(plainHead);
                    int len = t.checkLength(StringUtil2.readInt(plainHead, 0, 4));
                    byte[] body = t.readFully(len);
                    byte[] tag = t.readFully(16);
                    byte[] polyKey = new byte[32];
                    e.setKeyAndNonce(key, nonce, 0);
                    e.process(polyKey);
                    if (!MessageDigest.isEqual(ChachaPolyCipher.poly1305(polyKey, ByteArrays.concat(head, body)), tag))
                        throw new CompressionException(1016, "Packet authentication failed.");
                    e.setKeyAndNonce(key, nonce, 1);
                    e.process(body);
                    return ByteArrays.concat(plainHead, body);
                }
                if (iv != null) {
                    byte[] head = t.readFully(4);
                    int len = t.checkLength(StringUtil2.readInt(head, 0, 4));
                    if (len % 16 != 0)
                        throw new CompressionException(1014, "Invalid packet length " + len + ".");
                    byte[] ct = t.readFully(len + 16);
                    Cipher g = Cipher.getInstance("AES/GCM/NoPadding");
                    g.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                    g.updateAAD(head);
                    byte[] body;
                    try {
                        body = g.doFinal(ct);
                    } catch (javax.crypto.AEADBadTagException x) {
                        throw new CompressionException(1016, "Packet authentication failed.");
                    }
                    nextIv();
                    return ByteArrays.concat(head, body);
                }
                if (etm) {
                    byte[] head = t.readFully(4);
                    int len = t.checkLength(StringUtil2.readInt(head, 0, 4));
                    byte[] body = t.readFully(len);
                    byte[] m = t.readFully(macLength);
                    byte[] pkt = ByteArrays.concat(head, body);
                    if (!MessageDigest.isEqual(macOf(seq, pkt, 0, pkt.length), m))
                        throw new CompressionException(1016, "Packet authentication failed.");
                    if (ctr != null)
                        ctr.update(pkt, 4, len, pkt, 4);
                    return pkt;
                }
                byte[] first = t.readFully(blockSize);
                if (ctr != null)
                    ctr.update(first, 0, first.length, first, 0);
                int len = t.checkLength(StringUtil2.readInt(first, 0, 4));
                if ((len + 4) % blockSize != 0)
                    throw new CompressionException(1014, "Invalid packet length " + len + ".");
                byte[] rest = t.readFully(len + 4 - blockSize);
                if (ctr != null)
                    ctr.update(rest, 0, rest.length, rest, 0);
                byte[] pkt = ByteArrays.concat(first, rest);
                if (mac != null && !MessageDigest.isEqual(macOf(seq, pkt, 0, pkt.length), t.readFully(macLength)))
                    throw new CompressionException(1016, "Packet authentication failed.");
                return pkt;
            } catch (CompressionException | IOException e) {
                throw e;
            } catch (Exception e) {
                throw new CompressionException(e, 1015, "Packet decryption failed: " + e.getMessage());
            }
        }
    }
}
