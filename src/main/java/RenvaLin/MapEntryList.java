package RenvaLin;

/**
 * The values collected under a key, made for the key at a level; unique entries keep a value once.
 */
class MapEntryList extends MapEntry {
  private final int level;
  private final boolean unique;
  private final Chainable key;

  public MapEntryList(int level, boolean unique, Chainable key) {
    this.level = level;
    this.unique = unique;
    this.key = key;
  }

  @Override
  public void add(Item item) {
    if (unique) {
      for (Item i : getItems()) {
        if (i.getValue() == null ? item.getValue() == null : i.getValue().equals(item.getValue())) {
          return;
        }
      }
    }
    super.add(item);
  }

  public int getLevel() {
    return level;
  }

  public Chainable getKey() {
    return key;
  }
}
