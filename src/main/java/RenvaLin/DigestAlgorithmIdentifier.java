package RenvaLin;

class DigestAlgorithmIdentifier extends AlgorithmIdentifier {
}
