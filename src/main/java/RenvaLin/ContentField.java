package RenvaLin;

/**
 * The BIT STRING of a SubjectPublicKeyInfo (the encoded public key).
 */
class ContentField extends BitStringRecord {
}
