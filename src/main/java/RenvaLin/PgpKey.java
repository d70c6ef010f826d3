package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An OpenPGP transferable key (RFC 4880, 11.1 and 11.2): a v4 primary key with its user ids, subkeys
 * and signatures, public or secret. Keys are read from key rings (binary or ASCII armored) and
 * written back; a secret key is unlocked with its passphrase (S2K, S2kSpec) before it signs or
 * decrypts.
 * <p>
 * Algorithms: RSA (1, 2, 3) signs and encrypts, DSA (17, through DsaSigner2) and EdDSA (22, Ed25519
 * through EdDsaKey) sign, ElGamal (16, through ElGamalCipher) encrypts. Secret keys protected with
 * AES or TripleDES in CFB mode (S2K usage 254 and 255) are read.
 */
class PgpKey {
    static final int FLAG_CERTIFY = 1, FLAG_SIGN = 2, FLAG_ENCRYPT_COMMS = 4, FLAG_ENCRYPT_STORAGE = 8;

    /** A primary key or subkey. */
    static class Part {
        int algorithm;
        long created;
        byte[] body;          // the public key packet body
        BigInteger[] pub;     // public MPIs (EdDSA: the point, the OID in oid)
        byte[] oid;
        byte[] secretData;    // the secret part of a secret key packet as read (maybe encrypted)
        BigInteger[] sec;     // unlocked secret MPIs
        int flags = -1;       // key flags of the self-signature, -1 when none
        byte[] fingerprint;
        boolean subkey;

        String keyId() {
            return StringUtil2.toHex(Arrays.copyOfRange(fingerprint, 12, 20)).toUpperCase();
        }

        boolean canSign() {
            return (algorithm == 1 || algorithm == 3 || algorithm == 17 || algorithm == 22)
                    && (flags < 0 ? !subkey : (flags & FLAG_SIGN) != 0);
        }

        boolean canEncrypt() {
            return (algorithm == 1 || algorithm == 2 || algorithm == 16)
                    && (flags < 0 || (flags & (FLAG_ENCRYPT_COMMS | FLAG_ENCRYPT_STORAGE)) != 0);
        }

        int bitLength() {
            if (algorithm == 22)
                return 256;
            return pub != null && pub.length > 0 ? pub[0].bitLength() : 0;
        }
    }

    private Part primary;
    private final Vector subkeys = new Vector();
    private final Vector userIds = new Vector();
    /** The packets of the key as read: int[]{tag} and body pairs, in order. */
    private final Vector packets = new Vector();
    private boolean secret;
    private String signerUserId = "";
    /** The packets of the matching secret key found in a key ring. */
    private byte[] secretSource;

    // Reading

    /** The keys of a key ring (binary or armored; several armor blocks may follow each other). */
    static Vector parseRing(byte[] data) {
        Vector keys = new Vector();
        if (data == null || data.length == 0)
            return keys;
        byte[] bin = isArmored(data) ? dearmorAll(data) : data;
        Vector pk = readPackets(bin);
        PgpKey current = null;
        for (int i = 0; i < pk.size(); i++) {
            Object[] p = (Object[]) pk.get(i);
            int tag = (Integer) p[0];
            byte[] body = (byte[]) p[1];
            if (tag == 5 || tag == 6) {
                current = new PgpKey();
                current.secret = tag == 5;
                keys.add(current);
            }
            if (current != null)
                current.addPacket(tag, body);
        }
        return keys;
    }

    private void addPacket(int tag, byte[] body) {
        packets.add(new Object[] { tag, body });
        switch (tag) {
        case 5:
        case 6:
            primary = readKey(body, false);
            break;
        case 7:
        case 14:
            subkeys.add(readKey(body, true));
            break;
        case 13:
            userIds.add(new String(body, java.nio.charset.StandardCharsets.UTF_8));
            break;
        case 2:
            readSelfSignature(body);
            break;
        default:
            break;
        }
    }

    private static Part readKey(byte[] body, boolean subkey) {
        if (body.length < 6 || body[0] != 4)
            throw new CompressionException(121, "Only version 4 OpenPGP keys are supported.");
        Part k = new Part();
        k.subkey = subkey;
        k.created = StringUtil2.readLong(body, 1, 4);
        k.algorithm = body[5] & 0xFF;
        int[] pos = { 6 };
        int n;
        switch (k.algorithm) {
        case 1:
        case 2:
        case 3:
            n = 2;
            break;
        case 16:
            n = 3;
            break;
        case 17:
            n = 4;
            break;
        case 18:
        case 19:
        case 22: {
            int len = body[pos[0]++] & 0xFF;
            k.oid = Arrays.copyOfRange(body, pos[0], pos[0] + len);
            pos[0] += len;
            n = 1;
            break;
        }
        default:
            throw new CompressionException(121, "Unsupported public key algorithm " + k.algorithm + ".");
        }
        k.pub = new BigInteger[n];
        for (int i = 0; i < n; i++)
            k.pub[i] = readMpi(body, pos);
        if (k.algorithm == 18)
            pos[0] += 1 + (body[pos[0]] & 0xFF); // KDF parameters
        k.body = Arrays.copyOfRange(body, 0, pos[0]);
        k.fingerprint = fingerprint(k.body);
        if (pos[0] < body.length)
            k.secretData = Arrays.copyOfRange(body, pos[0], body.length);
        if (k.secretData != null && (k.secretData[0] & 0xFF) == 0)
            k.sec = readSecretMpis(k, Arrays.copyOfRange(k.secretData, 1, k.secretData.length), 2);
        return k;
    }

    // Key flags (subpacket 27) of a self-signature on a user id (0x10-0x13) or a subkey binding (0x18).
    private void readSelfSignature(byte[] body) {
        if (body.length < 6 || body[0] != 4 || primary == null)
            return;
        int type = body[1] & 0xFF;
        int hashedLen = StringUtil2.readInt(body, 4, 2);
        int flags = -1;
        byte[][] sub = subpackets(body, 6, hashedLen);
        for (int i = 0; i < sub.length; i++)
            if ((sub[i][0] & 0x7F) == 27 && sub[i].length > 1)
                flags = sub[i][1] & 0xFF;
        if (flags < 0)
            return;
        if (type == 0x18 && subkeys.size() > 0)
            ((Part) subkeys.lastElement()).flags = flags;
        else if (type >= 0x10 && type <= 0x13 && subkeys.size() == 0)
            primary.flags = primary.flags < 0 ? flags : primary.flags | flags;
    }

    /** The subpackets (type and data) of an area. */
    static byte[][] subpackets(byte[] b, int offset, int len) {
        Vector v = new Vector();
        int pos = offset, end = offset + len;
        while (pos < end) {
            int c = b[pos++] & 0xFF;
            int l;
            if (c < 192) {
                l = c;
            } else if (c < 255) {
                l = ((c - 192) << 8) + (b[pos++] & 0xFF) + 192;
            } else {
                l = StringUtil2.readInt(b, pos, 4);
                pos += 4;
            }
            if (l <= 0 || pos + l > end)
                throw new CompressionException(121, "Invalid signature subpacket.");
            v.add(Arrays.copyOfRange(b, pos, pos + l));
            pos += l;
        }
        return (byte[][]) v.toArray(new byte[v.size()][]);
    }

    static BigInteger readMpi(byte[] b, int[] pos) {
        if (pos[0] + 2 > b.length)
            throw new CompressionException(121, "The key data is truncated.");
        int bits = StringUtil2.readInt(b, pos[0], 2);
        int len = (bits + 7) / 8;
        pos[0] += 2;
        if (pos[0] + len > b.length)
            throw new CompressionException(121, "The key data is truncated.");
        BigInteger v = new BigInteger(1, Arrays.copyOfRange(b, pos[0], pos[0] + len));
        pos[0] += len;
        return v;
    }

    static void writeMpi(ByteArrayOutputStream out, BigInteger v) {
        byte[] b = KeyUtil.toUnsignedBytes(v);
        int bits = v.bitLength();
        out.write(bits >> 8);
        out.write(bits);
        if (bits > 0)
            out.write(b, 0, b.length);
        else
            out.write(0);
    }

    static byte[] fingerprint(byte[] publicBody) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update((byte) 0x99);
            sha1.update((byte) (publicBody.length >> 8));
            sha1.update((byte) publicBody.length);
            sha1.update(publicBody);
            return sha1.digest();
        } catch (Exception e) {
            throw new CompressionException(e);
        }
    }

    private static int secretMpiCount(int algorithm) {
        switch (algorithm) {
        case 1:
        case 2:
        case 3:
            return 4;
        default:
            return 1;
        }
    }

    // checkType: 2 a two-octet sum, 20 a SHA-1 hash
    private static BigInteger[] readSecretMpis(Part k, byte[] clear, int checkType) {
        int[] pos = { 0 };
        int n = secretMpiCount(k.algorithm);
        BigInteger[] s = new BigInteger[n];
        for (int i = 0; i < n; i++)
            s[i] = readMpi(clear, pos);
        byte[] mpis = Arrays.copyOfRange(clear, 0, pos[0]);
        byte[] check = Arrays.copyOfRange(clear, pos[0], clear.length);
        boolean ok;
        if (checkType == 20) {
            try {
                ok = Arrays.equals(MessageDigest.getInstance("SHA-1").digest(mpis), check);
            } catch (Exception e) {
                throw new CompressionException(e);
            }
        } else {
            int sum = 0;
            for (byte b : mpis)
                sum = (sum + (b & 0xFF)) & 0xFFFF;
            ok = check.length == 2 && sum == StringUtil2.readInt(check, 0, 2);
        }
        if (!ok)
            throw new CompressionException(118, "The passphrase is wrong or the secret key is damaged.");
        return s;
    }

    /** Unlocks the secret parts of the key with the passphrase. */
    void unlock(String passphrase) {
        unlockPart(primary, passphrase);
        for (int i = 0; i < subkeys.size(); i++)
            unlockPart((Part) subkeys.get(i), passphrase);
    }

    private static void unlockPart(Part k, String passphrase) {
        if (k.secretData == null || k.sec != null)
            return;
        byte[] d = k.secretData;
        int usage = d[0] & 0xFF;
        if (usage != 254 && usage != 255)
            throw new CompressionException(121, "Unsupported secret key protection " + usage + ".");
        int sym = d[1] & 0xFF;
        S2kSpec s2k = new S2kSpec();
        int pos = 2 + s2k.parse(d, 2);
        int blockSize = blockSize(sym);
        byte[] iv = Arrays.copyOfRange(d, pos, pos + blockSize);
        pos += blockSize;
        try {
            KeyBuffer kb = new KeyBuffer();
            s2k.generateKey(kb, passphrase == null ? "" : passphrase, keySize(sym));
            Cipher c = Cipher.getInstance(cipherName(sym) + "/CFB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kb.getBytes(), cipherName(sym)), new IvParameterSpec(iv));
            byte[] clear = c.doFinal(d, pos, d.length - pos);
            kb.clear();
            k.sec = readSecretMpis(k, clear, usage == 254 ? 20 : 2);
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 118, "The secret key could not be unlocked: " + e.getMessage());
        }
    }

    static String cipherName(int sym) {
        if (sym >= 7 && sym <= 9)
            return "AES";
        if (sym == 2)
            return "DESede";
        throw new CompressionException(121, "Unsupported symmetric algorithm " + sym + ".");
    }

    static int keySize(int sym) {
        switch (sym) {
        case 2:
            return 192;
        case 7:
            return 128;
        case 8:
            return 192;
        case 9:
            return 256;
        default:
            throw new CompressionException(121, "Unsupported symmetric algorithm " + sym + ".");
        }
    }

    static int blockSize(int sym) {
        return sym == 2 ? 8 : 16;
    }

    // Armor

    static boolean isArmored(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 200), java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.contains("-----BEGIN PGP ");
    }

    /** The binary data of every armor block of the text, joined. */
    static byte[] dearmorAll(byte[] data) {
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int from = 0;
        while (true) {
            int begin = text.indexOf("-----BEGIN PGP ", from);
            if (begin < 0)
                break;
            int end = text.indexOf("-----END PGP ", begin);
            if (end < 0)
                throw new CompressionException(122, "The armored data has no end line.");
            byte[] b = dearmor(text.substring(begin, end));
            out.write(b, 0, b.length);
            from = end + 13;
        }
        return out.toByteArray();
    }

    // One block from its BEGIN line up to the END line: headers, base64 body, CRC-24.
    private static byte[] dearmor(String block) {
        String[] lines = block.replace("\r", "").split("\n");
        int i = 1;
        while (i < lines.length && lines[i].trim().length() > 0 && lines[i].contains(":"))
            i++;
        StringBuilder b64 = new StringBuilder();
        String crc = null;
        for (; i < lines.length; i++) {
            String l = lines[i].trim();
            if (l.startsWith("="))
                crc = l.substring(1);
            else
                b64.append(l);
        }
        byte[] bin;
        try {
            bin = Base64.getDecoder().decode(b64.toString());
        } catch (IllegalArgumentException e) {
            throw new CompressionException(e, 122, "The armored data is not valid base64.");
        }
        if (crc != null && crc.length() == 4) {
            byte[] c = Base64.getDecoder().decode(crc);
            if (((c[0] & 0xFF) << 16 | (c[1] & 0xFF) << 8 | (c[2] & 0xFF)) != crc24(bin))
                throw new CompressionException(122, "The armor checksum is wrong.");
        }
        return bin;
    }

    /** The armored text of binary data; type is MESSAGE, SIGNATURE, PUBLIC KEY BLOCK or PRIVATE KEY BLOCK. */
    static String armor(String type, byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append("-----BEGIN PGP ").append(type).append("-----\r\n\r\n");
        String b64 = Base64.getEncoder().encodeToString(data);
        for (int i = 0; i < b64.length(); i += 64)
            sb.append(b64, i, Math.min(b64.length(), i + 64)).append("\r\n");
        int crc = crc24(data);
        sb.append('=').append(Base64.getEncoder().encodeToString(new byte[] { (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc })).append("\r\n");
        sb.append("-----END PGP ").append(type).append("-----\r\n");
        return sb.toString();
    }

    static int crc24(byte[] data) {
        int crc = 0xB704CE;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 16;
            for (int i = 0; i < 8; i++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0)
                    crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    // Packets

    /** The packets of binary data: Object[] {Integer tag, byte[] body}. */
    static Vector readPackets(byte[] data) {
        Vector v = new Vector();
        int pos = 0;
        while (pos < data.length) {
            int first = data[pos] & 0xFF;
            if ((first & 0x80) == 0)
                throw new CompressionException(132, "Not an OpenPGP packet header at " + pos + ".");
            boolean newFormat = (first & 0x40) != 0;
            int tag = newFormat ? first & 0x3F : (first >> 2) & 0x0F;
            pos++;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean partial;
            do {
                partial = false;
                long len;
                if (!newFormat) {
                    int lt = first & 3;
                    if (lt == 3) {
                        len = data.length - pos;
                    } else {
                        int n = lt == 0 ? 1 : lt == 1 ? 2 : 4;
                        len = StringUtil2.readLong(data, pos, n);
                        pos += n;
                    }
                } else {
                    int c = data[pos++] & 0xFF;
                    if (c < 192) {
                        len = c;
                    } else if (c < 224) {
                        len = ((c - 192) << 8) + (data[pos++] & 0xFF) + 192;
                    } else if (c == 255) {
                        len = StringUtil2.readLong(data, pos, 4);
                        pos += 4;
                    } else {
                        len = 1L << (c & 0x1F);
                        partial = true;
                    }
                }
                if (len < 0 || pos + len > data.length)
                    throw new CompressionException(132, "The packet is truncated.");
                body.write(data, pos, (int) len);
                pos += (int) len;
            } while (partial);
            v.add(new Object[] { tag, body.toByteArray() });
        }
        return v;
    }

    /** A packet with a new-format header. */
    static byte[] packet(int tag, byte[] body) {
        PacketWriter2 w = new PacketWriter2();
        w.writePacket(tag, body);
        return w.toByteArray();
    }

    // Key material

    Part getPrimary() {
        return primary;
    }

    boolean isSecret() {
        return secret;
    }

    Vector getUserIds() {
        return userIds;
    }

    /** The part that signs: the primary key or a signing subkey, unlocked when secret. */
    Part signingPart(String keyId) {
        requireLoaded();
        if (matches(primary, keyId) && primary.canSign())
            return primary;
        for (int i = 0; i < subkeys.size(); i++) {
            Part p = (Part) subkeys.get(i);
            if (matches(p, keyId) && p.canSign())
                return p;
        }
        throw new CompressionException(114, "The key " + getKeyIdText() + " has no signing key" + ("*".equals(keyId) ? "" : " " + keyId) + ".");
    }

    /** The part that encrypts: an encryption subkey or the primary key. */
    Part encryptionPart(String keyId) {
        requireLoaded();
        for (int i = subkeys.size() - 1; i >= 0; i--) {
            Part p = (Part) subkeys.get(i);
            if (matches(p, keyId) && p.canEncrypt())
                return p;
        }
        if (matches(primary, keyId) && primary.canEncrypt())
            return primary;
        throw new CompressionException(114, "The key " + getKeyIdText() + " has no encryption key" + ("*".equals(keyId) ? "" : " " + keyId) + ".");
    }

    /** The part of a key id (16 or 8 hex digits) or fingerprint. */
    Part findPart(String keyId) {
        requireLoaded();
        if (matches(primary, keyId))
            return primary;
        for (int i = 0; i < subkeys.size(); i++)
            if (matches((Part) subkeys.get(i), keyId))
                return (Part) subkeys.get(i);
        return null;
    }

    // A key whose secret key text failed to load holds nothing.
    private void requireLoaded() {
        if (primary == null)
            throw new CompressionException(117, "The key holds no key data (its secret key could not be loaded).");
    }

    private static boolean matches(Part p, String keyId) {
        if (keyId == null || keyId.length() == 0 || keyId.equals("*"))
            return true;
        String id = keyId.toUpperCase().replace(" ", "");
        if (id.startsWith("0X"))
            id = id.substring(2);
        return StringUtil2.toHex(p.fingerprint).toUpperCase().endsWith(id);
    }

    private static BigInteger[] secretOf(Part p) {
        if (p.sec == null)
            throw new CompressionException(117, "The secret key is locked: a passphrase is needed.");
        return p.sec;
    }

    /** Signs the hash input (data and signature trailer) with a part; the signature MPIs. */
    static BigInteger[] signHash(Part p, int hashAlgorithm, byte[] hashInput, byte[] digest) throws Exception {
        BigInteger[] s = secretOf(p);
        String hash = ErrorMessages2.getHashName(hashAlgorithm);
        switch (p.algorithm) {
        case 1:
        case 3: {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(p.pub[0], s[0]));
            Signature sig = Signature.getInstance(hash + "withRSA");
            sig.initSign(key);
            sig.update(hashInput);
            return new BigInteger[] { new BigInteger(1, sig.sign()) };
        }
        case 17: {
            DsaSigner2 dsa = new DsaSigner2();
            dsa.importKeys(dsaParameters(p, true));
            int qLen = (p.pub[1].bitLength() + 7) / 8;
            byte[] h = Arrays.copyOf(digest, Math.min(qLen, digest.length));
            byte[] rs = dsa.signHash(h);
            int half = rs.length / 2;
            return new BigInteger[] { new BigInteger(1, Arrays.copyOf(rs, half)), new BigInteger(1, Arrays.copyOfRange(rs, half, rs.length)) };
        }
        case 22: {
            EdDsaKey key = edDsaKey(p, true);
            SignatureEngine e = new SignatureEngine("Ed25519");
            e.initialize(new SignatureParams(key.getPrivateKey(), key.getPublicKey()));
            byte[] rs = e.sign(digest, "");
            return new BigInteger[] { new BigInteger(1, Arrays.copyOf(rs, 32)), new BigInteger(1, Arrays.copyOfRange(rs, 32, 64)) };
        }
        default:
            throw new CompressionException(121, "The key algorithm " + p.algorithm + " cannot sign.");
        }
    }

    /** Checks the signature MPIs of the hash input. */
    static boolean verifyHash(Part p, int hashAlgorithm, byte[] hashInput, byte[] digest, BigInteger[] mpis) throws Exception {
        String hash = ErrorMessages2.getHashName(hashAlgorithm);
        switch (p.algorithm) {
        case 1:
        case 3: {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(p.pub[0], p.pub[1]));
            Signature sig = Signature.getInstance(hash + "withRSA");
            sig.initVerify(key);
            sig.update(hashInput);
            byte[] sb = KeyUtil.toUnsignedBytes(mpis[0]);
            int len = (p.pub[0].bitLength() + 7) / 8;
            if (sb.length < len) {
                byte[] t = new byte[len];
                System.arraycopy(sb, 0, t, len - sb.length, sb.length);
                sb = t;
            }
            try {
                return sig.verify(sb);
            } catch (java.security.SignatureException e) {
                return false;
            }
        }
        case 17: {
            DsaSigner2 dsa = new DsaSigner2();
            dsa.importKeys(dsaParameters(p, false));
            int qLen = (p.pub[1].bitLength() + 7) / 8;
            byte[] h = Arrays.copyOf(digest, Math.min(qLen, digest.length));
            return dsa.verifySignature(h, ByteArrays.concat(fixed(mpis[0], h.length), fixed(mpis[1], h.length)));
        }
        case 22: {
            EdDsaKey key = edDsaKey(p, false);
            SignatureEngine e = new SignatureEngine("Ed25519");
            e.initialize(new SignatureParams(null, key.getPublicKey()));
            return e.verify(digest, "", ByteArrays.concat(fixed(mpis[0], 32), fixed(mpis[1], 32)));
        }
        default:
            throw new CompressionException(121, "The key algorithm " + p.algorithm + " cannot sign.");
        }
    }

    private static DsaKeyParameters dsaParameters(Part p, boolean withSecret) {
        DsaKeyParameters d = new DsaKeyParameters();
        d.p = KeyUtil.toUnsignedBytes(p.pub[0]);
        d.q = KeyUtil.toUnsignedBytes(p.pub[1]);
        d.g = KeyUtil.toUnsignedBytes(p.pub[2]);
        d.y = KeyUtil.toUnsignedBytes(p.pub[3]);
        if (withSecret)
            d.x = KeyUtil.toUnsignedBytes(secretOf(p)[0]);
        return d;
    }

    private static EdDsaKey edDsaKey(Part p, boolean withSecret) {
        if (!Arrays.equals(p.oid, ByteTagTables.duodenaryTagSet))
            throw new CompressionException(121, "Only Ed25519 EdDSA keys are supported.");
        byte[] point = KeyUtil.toUnsignedBytes(p.pub[0]);
        byte[] pub = Arrays.copyOfRange(point, 1, point.length); // after the 0x40 prefix
        byte[] seed = withSecret ? fixed(secretOf(p)[0], 32) : null;
        return new EdDsaKey(3, pub, seed, "Ed25519", "");
    }

    static byte[] fixed(BigInteger v, int len) {
        byte[] b = KeyUtil.toUnsignedBytes(v);
        if (b.length >= len)
            return b;
        byte[] t = new byte[len];
        System.arraycopy(b, 0, t, len - b.length, b.length);
        return t;
    }

    /** The body of a public-key encrypted session key packet (tag 1) for sessionData (algorithm, key, checksum). */
    byte[] encryptSessionKey(byte[] sessionData, String keyId) throws Exception {
        Part p = encryptionPart(keyId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(p.fingerprint, 12, 8);
        out.write(p.algorithm);
        if (p.algorithm == 16) {
            ElGamalCipher eg = new ElGamalCipher();
            KeyParameters kp = new KeyParameters();
            kp.modulus = KeyUtil.toUnsignedBytes(p.pub[0]);
            kp.generator = KeyUtil.toUnsignedBytes(p.pub[1]);
            kp.publicKey = KeyUtil.toUnsignedBytes(p.pub[2]);
            eg.setKeyParameters(kp);
            byte[][] ct = eg.encrypt(sessionData);
            writeMpi(out, new BigInteger(1, ct[0]));
            writeMpi(out, new BigInteger(1, ct[1]));
        } else {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(p.pub[0], p.pub[1]));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            writeMpi(out, new BigInteger(1, c.doFinal(sessionData)));
        }
        return out.toByteArray();
    }

    /** The session data (algorithm, key, checksum) of a tag 1 packet body for this key, or null when it is for another key. */
    byte[] decryptSessionKey(byte[] body) throws Exception {
        String keyId = StringUtil2.toHex(Arrays.copyOfRange(body, 1, 9)).toUpperCase();
        Part p = keyId.equals("0000000000000000") ? encryptionPart("*") : findPart(keyId);
        if (p == null)
            return null;
        BigInteger[] s = secretOf(p);
        int[] pos = { 10 };
        if (p.algorithm == 16) {
            BigInteger a = readMpi(body, pos);
            BigInteger b = readMpi(body, pos);
            ElGamalCipher eg = new ElGamalCipher();
            KeyParameters kp = new KeyParameters();
            kp.modulus = KeyUtil.toUnsignedBytes(p.pub[0]);
            kp.generator = KeyUtil.toUnsignedBytes(p.pub[1]);
            kp.publicKey = KeyUtil.toUnsignedBytes(p.pub[2]);
            kp.privateKey = KeyUtil.toUnsignedBytes(s[0]);
            eg.setKeyParameters(kp);
            return eg.decrypt(new byte[][] { a.toByteArray(), b.toByteArray() });
        }
        if (p.algorithm != 1 && p.algorithm != 2)
            throw new CompressionException(121, "The key algorithm " + p.algorithm + " cannot decrypt.");
        BigInteger m = readMpi(body, pos);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(p.pub[0], s[0]));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(fixed(m, (p.pub[0].bitLength() + 7) / 8));
    }

    // Signatures

    /**
     * The body of a v4 signature packet over the input: hashed subpackets creation time (2), issuer
     * fingerprint (33) and signer's user id (28) when set, unhashed issuer (16).
     */
    byte[] makeSignature(SignatureInput input, int type, int hashAlgorithm, String keyId, String userId) {
        Part p = signingPart(keyId);
        try {
            ByteArrayOutputStream hashed = new ByteArrayOutputStream();
            long now = System.currentTimeMillis() / 1000;
            writeSubpacket(hashed, 2, new byte[] { (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now });
            writeSubpacket(hashed, 33, ByteArrays.concat(new byte[] { 4 }, p.fingerprint));
            if (!StringUtil2.isEmpty(userId))
                writeSubpacket(hashed, 28, StringUtil2.toBytes(userId));
            byte[] h = hashed.toByteArray();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write(4);
            head.write(type);
            head.write(p.algorithm);
            head.write(hashAlgorithm);
            head.write(h.length >> 8);
            head.write(h.length);
            head.write(h, 0, h.length);
            byte[] sigHead = head.toByteArray();
            byte[] hashInput = hashInput(input.getHashedData(), sigHead);
            byte[] digest = ErrorMessages2.createDigest(hashAlgorithm).computeHash(hashInput);
            BigInteger[] mpis = signHash(p, hashAlgorithm, hashInput, digest);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(sigHead, 0, sigHead.length);
            ByteArrayOutputStream unhashed = new ByteArrayOutputStream();
            writeSubpacket(unhashed, 16, Arrays.copyOfRange(p.fingerprint, 12, 20));
            out.write(unhashed.size() >> 8);
            out.write(unhashed.size());
            out.write(unhashed.toByteArray());
            out.write(digest, 0, 2);
            for (BigInteger m : mpis)
                writeMpi(out, m);
            return out.toByteArray();
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 119, "Signing failed: " + CompressionException.describe(e));
        }
    }

    static byte[] hashInput(byte[] data, byte[] sigHead) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        out.write(sigHead, 0, sigHead.length);
        out.write(4);
        out.write(0xFF);
        int n = sigHead.length;
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        return out.toByteArray();
    }

    static void writeSubpacket(ByteArrayOutputStream out, int type, byte[] data) {
        int len = data.length + 1;
        if (len < 192) {
            out.write(len);
        } else {
            out.write(((len - 192) >> 8) + 192);
            out.write((len - 192) & 0xFF);
        }
        out.write(type);
        out.write(data, 0, data.length);
    }

    /** The id (16 hex digits) of the key that made a signature packet body: issuer or issuer fingerprint subpacket. */
    static String signatureIssuer(byte[] sig) {
        if (sig.length < 6 || sig[0] != 4)
            throw new CompressionException(120, "Only version 4 signatures are supported.");
        int hashedLen = StringUtil2.readInt(sig, 4, 2);
        int unhashedLen = StringUtil2.readInt(sig, 6 + hashedLen, 2);
        byte[][] all = concatAreas(subpackets(sig, 6, hashedLen), subpackets(sig, 8 + hashedLen, unhashedLen));
        for (byte[] s : all) {
            int type = s[0] & 0x7F;
            if (type == 16 && s.length == 9)
                return StringUtil2.toHex(Arrays.copyOfRange(s, 1, 9)).toUpperCase();
            if (type == 33 && s.length == 22)
                return StringUtil2.toHex(Arrays.copyOfRange(s, 14, 22)).toUpperCase();
        }
        return "";
    }

    private static byte[][] concatAreas(byte[][] a, byte[][] b) {
        byte[][] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Checks a signature packet body over the input with the part that made it; false when it does not match. */
    boolean checkSignature(byte[] sig, SignatureInput input) {
        String issuer = signatureIssuer(sig);
        Part p = issuer.length() > 0 ? findPart(issuer) : signingPart("*");
        if (p == null)
            throw new CompressionException(114, "The signature was made by key " + issuer + ", which is not " + getKeyIdText() + ".");
        int type = sig[1] & 0xFF;
        int hashAlgorithm = sig[3] & 0xFF;
        int hashedLen = StringUtil2.readInt(sig, 4, 2);
        byte[] sigHead = Arrays.copyOf(sig, 6 + hashedLen);
        int pos = 6 + hashedLen;
        int unhashedLen = StringUtil2.readInt(sig, pos, 2);
        pos += 2 + unhashedLen;
        byte[] left16 = Arrays.copyOfRange(sig, pos, pos + 2);
        int[] mp = { pos + 2 };
        int n = p.algorithm == 1 || p.algorithm == 3 ? 1 : 2;
        BigInteger[] mpis = new BigInteger[n];
        for (int i = 0; i < n; i++)
            mpis[i] = readMpi(sig, mp);
        byte[] data = type == 1 ? new SignatureInput(input.getData(), true).getHashedData() : input.getData();
        byte[] hashInput = hashInput(data, sigHead);
        try {
            byte[] digest = ErrorMessages2.createDigest(hashAlgorithm).computeHash(hashInput);
            if (digest[0] != left16[0] || digest[1] != left16[1])
                return false;
            return verifyHash(p, hashAlgorithm, hashInput, digest, mpis);
        } catch (CompressionException e) {
            throw e;
        } catch (Exception e) {
            throw new CompressionException(e, 120, "Verifying the signature failed: " + CompressionException.describe(e));
        }
    }

    // The members PgpKeyEntry uses

    /** Writes the key packet of the tag (5, 6, 7, 14) or the user id packets (13) of the key to the writer. */
    void addKeyPacket(byte tag, PacketWriter2 writer, String keyId, int option) {
        for (int i = 0; i < packets.size(); i++) {
            Object[] p = (Object[]) packets.get(i);
            int t = (Integer) p[0];
            byte[] body = (byte[]) p[1];
            if (t == tag || (tag == 6 && t == 5) || (tag == 14 && t == 7)) {
                if (t == 13 || (t == 5 || t == 6 ? matches(primary, keyId) : matches(readKey(body, true), keyId)))
                    writer.writePacket(tag, tag == 6 || tag == 14 ? publicBody(t, body) : body);
            }
        }
    }

    private static byte[] publicBody(int tag, byte[] body) {
        return tag == 5 || tag == 7 ? readKey(body, tag == 7).body : body;
    }

    /** Detail lines (String[] {name, value}) of a key. */
    static void collectDetails(PgpKey key, boolean withSubkeys, Vector details) {
        Part p = key.primary;
        details.add(new String[] { "Key ID", key.getKeyIdText() });
        details.add(new String[] { "Fingerprint", key.getFingerprint() });
        details.add(new String[] { "Algorithm", algorithmName(p.algorithm) + " " + p.bitLength() });
        details.add(new String[] { "Created", new java.util.Date(p.created * 1000).toInstant().toString() });
        for (int i = 0; i < key.userIds.size(); i++)
            details.add(new String[] { "User ID", (String) key.userIds.get(i) });
        for (int i = 0; i < key.subkeys.size(); i++) {
            Part s = (Part) key.subkeys.get(i);
            details.add(new String[] { "Subkey", s.keyId() + " " + algorithmName(s.algorithm) + " " + s.bitLength() });
        }
    }

    static String algorithmName(int algorithm) {
        switch (algorithm) {
        case 1:
        case 2:
        case 3:
            return "RSA";
        case 16:
            return "ElGamal";
        case 17:
            return "DSA";
        case 18:
            return "ECDH";
        case 19:
            return "ECDSA";
        case 22:
            return "EdDSA";
        default:
            return "Unknown (" + algorithm + ")";
        }
    }

    /** The key as exported: an armored secret key block for a secret key, else a public key block. */
    void export(BufferList out) {
        if (secret)
            writeSecret(out);
        else
            writePublic(out);
    }

    /** Copies the public parts to target. */
    void extractPublicKey(PgpKey target) {
        for (int i = 0; i < packets.size(); i++) {
            Object[] p = (Object[]) packets.get(i);
            int t = (Integer) p[0];
            if (t == 12)
                continue;
            target.addPacket(t == 5 ? 6 : t == 7 ? 14 : t, publicBody(t, (byte[]) p[1]));
        }
        target.secretSource = secret ? binary(false) : secretSource;
    }

    /** The algorithm of the primary key, or of the encryption key. */
    int getAlgorithm(boolean encryptionKey) {
        if (encryptionKey) {
            try {
                return encryptionPart("*").algorithm;
            } catch (CompressionException e) {
                return 0;
            }
        }
        return primary.algorithm;
    }

    int getBitLength() {
        return primary.bitLength();
    }

    String getFingerprint() {
        return StringUtil2.toHex(primary.fingerprint).toUpperCase();
    }

    String getKeyIdText() {
        return primary.keyId();
    }

    /** The key flags of all parts of the key. */
    int getFlags() {
        int f = Math.max(primary.flags, 0);
        for (int i = 0; i < subkeys.size(); i++)
            f |= Math.max(((Part) subkeys.get(i)).flags, 0);
        return f;
    }

    /** The key flags of the primary key. */
    int getPublicFlags() {
        return Math.max(primary.flags, 0);
    }

    boolean hasSubKeyId(String keyId) {
        return findPart(keyId) != null;
    }

    /** Whether a user id contains the text (an e-mail address, a name), ignoring case. */
    boolean hasUserId(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < userIds.size(); i++)
            if (((String) userIds.get(i)).toLowerCase().contains(text.toLowerCase()))
                return true;
        return false;
    }

    /** Recomputes the fingerprints of the key parts from their packets. */
    void refresh() {
        primary.fingerprint = fingerprint(primary.body);
        for (int i = 0; i < subkeys.size(); i++) {
            Part p = (Part) subkeys.get(i);
            p.fingerprint = fingerprint(p.body);
        }
    }

    /** The user id put in signatures (signer's user id); empty for none. */
    void setUserId(String userId) {
        signerUserId = userId == null ? "" : userId;
    }

    String getSignerUserId() {
        return signerUserId;
    }

    void writeKeyId(BufferList out, boolean longForm) {
        String id = getKeyIdText();
        out.append(longForm ? id : id.substring(8));
    }

    void writePublic(BufferList out) {
        out.append(armor("PUBLIC KEY BLOCK", binary(true)));
    }

    /** The armored secret key: this key's packets, or those of the secret key found in its key ring. */
    void writeSecret(BufferList out) {
        if (!secret && secretSource == null)
            throw new CompressionException(114, "The key " + getKeyIdText() + " has no secret part.");
        out.append(armor("PRIVATE KEY BLOCK", secret ? binary(false) : secretSource));
    }

    /** The packets of the key: the public ones only, or all as read. */
    byte[] binary(boolean publicOnly) {
        PacketWriter2 w = new PacketWriter2();
        for (int i = 0; i < packets.size(); i++) {
            Object[] p = (Object[]) packets.get(i);
            int t = (Integer) p[0];
            if (t == 12)
                continue;
            if (publicOnly)
                w.writePacket(t == 5 ? 6 : t == 7 ? 14 : t, publicBody(t, (byte[]) p[1]));
            else
                w.writePacket(t, (byte[]) p[1]);
        }
        return w.toByteArray();
    }

    void writeUserIdData(BufferList out) {
        writeTags(out, 13);
    }

    void writePublicKeyData(BufferList out) {
        writeTags(out, 6);
    }

    void writeSubkeyData(BufferList out) {
        writeTags(out, 14);
    }

    private void writeTags(BufferList out, int tag) {
        PacketWriter2 w = new PacketWriter2();
        addKeyPacket((byte) tag, w, "*", 0);
        byte[] b = w.toByteArray();
        out.append(b, b.length);
    }

    /** The key's detached signature of the input (a type 0 or 1 signature) written to the target, armored when asked. */
    void signDetached(EncryptionTarget target, byte type, String userId, SignatureInput input, String keyId, int option, boolean armored) {
        int hash = option > 0 && option < 12 && !ErrorMessages2.getHashName(option).startsWith("Unknown") ? option : 8;
        byte[] sig = packet(2, makeSignature(input, type, hash, keyId, userId));
        target.write(armored ? StringUtil2.toAsciiBytes(armor("SIGNATURE", sig)) : sig);
        target.setInfo(signingPart(keyId).keyId());
    }

    /** Checks a detached signature (armored, or binary as ISO-8859-1 text) of the input; the target gets the signer's key id. */
    boolean verifySignature(SignatureInput input, String sigData, EncryptionTarget target) {
        byte[] raw = sigData.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] bin = isArmored(raw) ? dearmorAll(raw) : raw;
        Vector pk = readPackets(bin);
        boolean any = false;
        for (int i = 0; i < pk.size(); i++) {
            Object[] p = (Object[]) pk.get(i);
            if ((Integer) p[0] != 2)
                continue;
            byte[] sig = (byte[]) p[1];
            if (!checkSignature(sig, input))
                return false;
            target.setInfo(signatureIssuer(sig));
            any = true;
        }
        if (!any)
            throw new CompressionException(120, "No signature was found.");
        return true;
    }

    /** Signs the data of d with the signing key; d.signature gets the packet body. */
    void signData(PgpSignatureEntry d, String userId) {
        d.signature = makeSignature(d.data, d.signatureType, d.hashAlgorithm, "*", userId);
        d.signerKeyId = signingPart("*").keyId();
    }

    /** Checks d.signature over its data; d.verified and d.signerKeyId tell the result. */
    void verifyData(PgpSignatureEntry d, String keyId, int option) {
        d.signerKeyId = signatureIssuer(d.signature);
        if (!"*".equals(keyId) && keyId != null && keyId.length() > 0 && findPart(keyId) == null)
            throw new CompressionException(114, "The key " + keyId + " is not part of " + getKeyIdText() + ".");
        d.verified = checkSignature(d.signature, d.data);
    }

    /** Writes the armored secret key found for this public key in its key ring, if any. */
    void locateSecretKey(String passphrase, BufferList out) {
        if (secret) {
            out.append(armor("PRIVATE KEY BLOCK", binary(false)));
        } else if (secretSource != null) {
            out.append(armor("PRIVATE KEY BLOCK", secretSource));
        }
    }

    void setSecretSource(byte[] secretPackets) {
        secretSource = secretPackets;
    }

    /** Loads the secret key text (armored or binary) of the public key and unlocks it with the passphrase. */
    void loadSecretKey(PgpKey publicKey, String text, String passphrase) {
        Vector keys = parseRing(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        for (int i = 0; i < keys.size(); i++) {
            PgpKey k = (PgpKey) keys.get(i);
            if (k.secret && (publicKey == null || k.getFingerprint().equals(publicKey.getFingerprint()))) {
                k.unlock(passphrase);
                primary = k.primary;
                subkeys.clear();
                subkeys.addAll(k.subkeys);
                userIds.clear();
                userIds.addAll(k.userIds);
                packets.clear();
                packets.addAll(k.packets);
                secret = true;
                return;
            }
        }
        throw new CompressionException(114, "No secret key for " + (publicKey == null ? "the key" : publicKey.getKeyIdText()) + " was found.");
    }
}
