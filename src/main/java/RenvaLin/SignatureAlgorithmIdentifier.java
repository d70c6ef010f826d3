package RenvaLin;

class SignatureAlgorithmIdentifier extends AlgorithmIdentifier
{
    
}
