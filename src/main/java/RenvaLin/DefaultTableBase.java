package RenvaLin;

class DefaultTableBase extends SimpleFilter {
}
