package RenvaLin;

/** Marks a listener of a data stream's events (ChunkListener). */
public interface StreamListener {
}
