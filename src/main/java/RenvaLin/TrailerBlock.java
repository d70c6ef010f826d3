package RenvaLin;

/**
 * The optional Extensions of a revoked certificate entry.
 */
class TrailerBlock extends ExtensionsBlock {
    public TrailerBlock() {
        present = false;
    }

    @Override
    public void encode(ByteWriter writer) throws CompressionException {
        if (present)
            super.encode(writer);
    }
}
