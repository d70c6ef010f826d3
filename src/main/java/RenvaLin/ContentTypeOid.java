package RenvaLin;

class ContentTypeOid extends ObjectIdentifierRecord {
}
