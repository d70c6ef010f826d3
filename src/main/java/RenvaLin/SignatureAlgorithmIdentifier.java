package RenvaLin;

class SignatureAlgorithmIdentifier extends BaseHandlerCore
{
    
}
