package RenvaLin;

/** An owner that wants the whole certificate chain (PEM blocks joined) with certificate events. */
interface ChainReportingOwner {
    boolean reportsFullChain();
}
