package RenvaLin;

class BaseExtension extends AbstractExtension {}
