package RenvaLin;

class NestedRecord extends BaseHandlerCore {
}
