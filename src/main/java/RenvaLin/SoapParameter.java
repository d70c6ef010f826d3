package RenvaLin;

import java.nio.charset.StandardCharsets;

/** One parameter of a SOAP method call: the element name, its attributes and its value. */
public class SoapParameter {
    private String name;
    private String value;
    private String attributes = "";
    private byte[] bytes;

    public SoapParameter(String name, String value) {
        this.name = name == null ? "" : name;
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        this.bytes = this.value.getBytes(StandardCharsets.UTF_8);
    }

    /** Attributes written into the parameter's start tag, such as xsi:type="xsd:int". */
    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes == null ? "" : attributes;
    }

    /** The length of the value in UTF-8 bytes. */
    public int getValueLength() {
        return bytes.length;
    }

    /** length bytes of the UTF-8 value from offset. */
    public byte[] getValueBytes(int offset, int length) {
        return StringUtil2.subArray(bytes, offset, length);
    }
}
