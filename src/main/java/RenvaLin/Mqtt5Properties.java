package RenvaLin;

/**
 * MQTT 5 properties (section 2.2.2): a variable byte integer length, then each property as its
 * identifier and value. Properties are named as in the specification without spaces
 * ("ContentType", "MessageExpiryInterval", "UserProperty"...); a UserProperty value is "name:value".
 */
class Mqtt5Properties {
    private static final String[] NAMES = new String[43];
    /** The value type of each identifier: b byte, s two-byte int, i four-byte int, v variable int, t string, d binary, p string pair. */
    private static final char[] TYPES = new char[43];

    static {
        define(1, "PayloadFormatIndicator", 'b');
        define(2, "MessageExpiryInterval", 'i');
        define(3, "ContentType", 't');
        define(8, "ResponseTopic", 't');
        define(9, "CorrelationData", 'd');
        define(11, "SubscriptionIdentifier", 'v');
        define(17, "SessionExpiryInterval", 'i');
        define(18, "AssignedClientIdentifier", 't');
        define(19, "ServerKeepAlive", 's');
        define(21, "AuthenticationMethod", 't');
        define(22, "AuthenticationData", 'd');
        define(23, "RequestProblemInformation", 'b');
        define(24, "WillDelayInterval", 'i');
        define(25, "RequestResponseInformation", 'b');
        define(26, "ResponseInformation", 't');
        define(28, "ServerReference", 't');
        define(31, "ReasonString", 't');
        define(33, "ReceiveMaximum", 's');
        define(34, "TopicAliasMaximum", 's');
        define(35, "TopicAlias", 's');
        define(36, "MaximumQoS", 'b');
        define(37, "RetainAvailable", 'b');
        define(38, "UserProperty", 'p');
        define(39, "MaximumPacketSize", 'i');
        define(40, "WildcardSubscriptionAvailable", 'b');
        define(41, "SubscriptionIdentifierAvailable", 'b');
        define(42, "SharedSubscriptionAvailable", 'b');
    }

    private static void define(int id, String name, char type) {
        NAMES[id] = name;
        TYPES[id] = type;
    }

    private static int idOf(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i] != null && NAMES[i].equalsIgnoreCase(name))
                return i;
        throw new CompressionException(202, "Unknown MQTT property \"" + name + "\".");
    }

    /** Writes the properties named in names with the texts in values (the length first). */
    public static void writeProperties(BitBuffer buffer, StringList names, StringList values) {
        BitBuffer props = new BitBuffer();
        for (int i = 0; i < names.size(); i++) {
            int id = idOf(names.get(i));
            String value = values.get(i);
            props.writeByte(id);
            switch (TYPES[id]) {
            case 'b':
                props.writeByte(Integer.parseInt(value.trim()));
                break;
            case 's':
                props.writeShort(Integer.parseInt(value.trim()));
                break;
            case 'i':
                props.writeInt((int) Long.parseLong(value.trim()));
                break;
            case 'v':
                writeVarInt(props, Integer.parseInt(value.trim()));
                break;
            case 'p': {
                int colon = value.indexOf(':');
                writeText(props, colon < 0 ? value : value.substring(0, colon));
                writeText(props, colon < 0 ? "" : value.substring(colon + 1));
                break;
            }
            default:
                writeText(props, value);
            }
        }
        writeVarInt(buffer, props.size());
        buffer.write(props.toByteArray());
    }

    /** Reads properties written by writeProperties at the buffer's position into names and values. */
    public static void readProperties(BitBuffer buffer, StringList names, StringList values) {
        int end = MqttPacket.readVariableInt(buffer, null) + buffer.position();
        while (buffer.position() < end) {
            int id = MqttPacket.readVariableInt(buffer, null);
            if (id <= 0 || id >= NAMES.length || NAMES[id] == null)
                throw new CompressionException(1014, "Invalid MQTT property identifier " + id + ".");
            String value;
            switch (TYPES[id]) {
            case 'b':
                value = "" + (buffer.readByte() & 0xFF);
                break;
            case 's':
                value = "" + buffer.readUnsignedShort();
                break;
            case 'i':
                value = "" + (buffer.readInt() & 0xFFFFFFFFL);
                break;
            case 'v':
                value = "" + MqttPacket.readVariableInt(buffer, null);
                break;
            case 'p':
                value = readText(buffer) + ":" + readText(buffer);
                break;
            default:
                value = readText(buffer);
            }
            names.add(NAMES[id]);
            values.add(value);
        }
    }

    private static void writeText(BitBuffer b, String s) {
        byte[] t = StringUtil2.toBytes(s);
        b.writeShort(t.length);
        b.write(t);
    }

    private static String readText(BitBuffer b) {
        return StringUtil2.toText(b.readBytes(b.readUnsignedShort()));
    }

    static void writeVarInt(BitBuffer b, int value) {
        do {
            int digit = value % 128;
            value /= 128;
            b.writeByte(value > 0 ? digit | 128 : digit);
        } while (value > 0);
    }
}
