package RenvaLin;

class DigestAlgorithmIdentifier extends BaseHandlerCore {
}
