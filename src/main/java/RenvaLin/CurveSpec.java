package RenvaLin;

import java.security.spec.AlgorithmParameterSpec;

/**
 * An Edwards curve of EdDSA by its id: 3 Ed25519 (keys of 32 bytes), 4 Ed448 (keys of 57 bytes).
 */
class CurveSpec implements AlgorithmParameterSpec {
    private final int curveId;

    public CurveSpec(int curveId) {
        if (curveId != 3 && curveId != 4)
            throw new CompressionException(280, "Unsupported EdDSA curve: " + curveId + ".");
        this.curveId = curveId;
    }

    public int getCurveId() {
        return curveId;
    }

    public String getName() {
        return curveId == 3 ? "Ed25519" : "Ed448";
    }

    /** The length of the public and private keys in bytes. */
    public int getKeyLength() {
        return curveId == 3 ? 32 : 57;
    }

    public String getOid() {
        return EdDsaKey.getOid(curveId);
    }
}
