package RenvaLin;

class ContentTypeOid extends PrefixRecord {
}
