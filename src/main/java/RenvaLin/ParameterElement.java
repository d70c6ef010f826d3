package RenvaLin;

/**
 * An ASN.1 element of any type (ANY), kept as encoded.
 */
class ParameterElement extends AbstractRecord {
}
