package RenvaLin;

/** Marks a receiver of written events (DataWriter). */
public interface OutputTarget {
}
