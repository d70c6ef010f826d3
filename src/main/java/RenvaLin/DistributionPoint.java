package RenvaLin;

import java.util.Vector;

/**
 * X.509 DistributionPoint: SEQUENCE { distributionPoint [0] DistributionPointName OPTIONAL,
 * reasons [1] ReasonFlags OPTIONAL, cRLIssuer [2] GeneralNames OPTIONAL }.
 */
class DistributionPoint extends AbstractRecord {
    OptionalField distributionPoint = new OptionalField();
    OptionalField reasons = new OptionalField();
    OptionalField crlIssuer = new OptionalField();

    public DistributionPoint() {
        tag = 0x30;
        distributionPoint.tag = 0xA0;
        reasons.tag = 0x81;
        crlIssuer.tag = 0xA2;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (!present)
            return;
        ByteWriter w = new ByteWriter();
        distributionPoint.encode(w);
        reasons.encode(w);
        crlIssuer.encode(w);
        w.wrap(tag);
        writer.write(w.toByteArray());
    }

    @Override
    protected int parse(byte[] buf, int offset) throws CompressionException {
        int pos = distributionPoint.decode(buf, offset);
        if (!distributionPoint.decoded)
            return pos;
        pos = reasons.decode(buf, pos);
        if (!reasons.decoded)
            return pos;
        pos = crlIssuer.decode(buf, pos);
        if (!crlIssuer.decoded)
            return pos;
        return finishDecode(buf, pos);
    }

    /**
     * The URIs of the full name of the distribution point (fullName [0] GeneralNames, each
     * uniformResourceIdentifier [6] IA5String).
     */
    public Vector getUris() throws CompressionException {
        Vector uris = new Vector();
        if (!distributionPoint.present || distributionPoint.content == null)
            return uris;
        byte[] name = distributionPoint.content;
        AbstractRecord fullName = new AbstractRecord();
        fullName.decode(name);
        if (fullName.flags != 0xA0)
            return uris;
        byte[] names = fullName.content;
        int pos = 0;
        while (pos < names.length) {
            AbstractRecord general = new AbstractRecord();
            pos = general.decode(names, pos);
            if (!general.decoded)
                throw new CompressionException(446, "Error decoding: malformed GeneralNames.");
            if (general.flags == 0x86)
                uris.add(new String(general.content, java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        return uris;
    }
}
