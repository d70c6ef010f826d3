package RenvaLin;

class ChunkBuffer {
    public byte[] data = null;
    /**
     * Starts at 0. The constructor stores the caller's array itself, not a copy.
     */
    public long position = 0;

    /**
     * Holds a chunk of data and a position within it.
     */
    ChunkBuffer(byte[] chunkData) {
        data = chunkData;
    }
}
