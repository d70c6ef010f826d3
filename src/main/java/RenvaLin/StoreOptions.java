package RenvaLin;

/** The options a new store is made with: the mode of its journal (Journal.DELETE, TRUNCATE or OFF). */
class StoreOptions {
  public int journalMode = Journal.DELETE;

  public StoreOptions() {
  }

  public StoreOptions(int journalMode) {
    this.journalMode = journalMode;
  }
}
