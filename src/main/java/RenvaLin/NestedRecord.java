package RenvaLin;

class NestedRecord extends AlgorithmIdentifier {
}
