package RenvaLin;

class IdentifierElement extends BaseHandlerCore {
}
