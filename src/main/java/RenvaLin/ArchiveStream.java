package RenvaLin;

import java.io.Closeable;

/**
 * A stream attached to an archive, closed when the component lets go of the archive.
 */
public interface ArchiveStream extends Closeable {
}
