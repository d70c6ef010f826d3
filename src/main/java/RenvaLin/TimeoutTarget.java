package RenvaLin;

/** What a TimeoutTask calls when its time is up. */
interface TimeoutTarget {
    void onTimeout();
}
