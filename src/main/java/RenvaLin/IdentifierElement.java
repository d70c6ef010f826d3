package RenvaLin;

class IdentifierElement extends AlgorithmIdentifier {
}
