package RenvaLin;

/**
 * The code-length code of a DEFLATE dynamic block (symbols 0-18, at most 7 bits).
 */
class CodeLengthTree extends HuffmanTree {
    CodeLengthTree(int numSymbols, int maxBits) {
        super(numSymbols, maxBits);
    }

    /** Builds the code lengths and the codes. */
    @Override
    public void buildTree() {
        super.buildTree();
        buildCodes();
    }
}
