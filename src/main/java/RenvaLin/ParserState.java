/*
 * Mutable record of parser fields: sixteen text fields held in BufferList objects, plus flags,
 * counters, a timestamp, an offset and a port. reset returns every field to its start value, and
 * the constructor creates the buffers before calling it. clone gives the copy its own buffers
 * filled with the current texts, so edits to one object do not reach the other.
 */
package RenvaLin;

public class ParserState implements Cloneable {
   private BufferList name;
   private BufferList value;
   private boolean enabled;
   private BufferList description;
   private BufferList label;
   private BufferList kind;
   private BufferList category;
   private BufferList version;
   private BufferList source;
   private long timestamp;
   private BufferList owner;
   private BufferList host;
   private BufferList path;
   private BufferList query;
   private boolean open;
   private boolean flushed;
   /**
    * count starts at 0 and is kept apart from limit; nothing here checks one against the other.
    */
   private int count;
   private int limit;
   private BufferList title;
   private BufferList comment;
   private long offset;
   private BufferList alias;
   private boolean hidden;
   private BufferList address;
   /**
    * Port is an int that reset sets to 0, and setPort accepts any value without a range check.
    */
   private int port;

   public ParserState() {
      this.name = new BufferList();
      this.value = new BufferList();
      this.description = new BufferList();
      this.label = new BufferList();
      this.kind = new BufferList();
      this.category = new BufferList();
      this.version = new BufferList();
      this.source = new BufferList();
      this.owner = new BufferList();
      this.host = new BufferList();
      this.path = new BufferList();
      this.query = new BufferList();
      this.title = new BufferList();
      this.comment = new BufferList();
      this.alias = new BufferList();
      this.address = new BufferList();
      // Must come after every buffer is created, since reset clears each one.
      this.reset();
   }

   public void reset() {
      this.enabled = false;
      this.timestamp = 0L;
      this.open = false;
      this.flushed = false;
      this.count = 0;
      // limit and offset start at -1, while count and port start at 0.
      this.limit = -1;
      this.offset = -1L;
      this.hidden = false;
      this.port = 0;
      // Buffers are cleared in place rather than replaced, so the same BufferList objects last for
      // the whole life of this state.
      this.name.clear();
      this.value.clear();
      this.description.clear();
      this.label.clear();
      this.kind.clear();
      this.category.clear();
      this.version.clear();
      this.source.clear();
      this.owner.clear();
      this.host.clear();
      this.path.clear();
      this.query.clear();
      this.title.clear();
      this.comment.clear();
      this.alias.clear();
      this.address.clear();
   }

   public String getName() {
      // Text getters read their buffer through get and setters write through set; none of them
      // touch the flags or numbers.
      return this.name.get();
   }

   public void setName(String text) {
      this.name.set(text);
   }

   public String getValue() {
      return this.value.get();
   }

   public void setValue(String text) {
      this.value.set(text);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public String getDescription() {
      return this.description.get();
   }

   public void setDescription(String text) {
      this.description.set(text);
   }

   public String getLabel() {
      return this.label.get();
   }

   public void setLabel(String text) {
      this.label.set(text);
   }

   public String getKind() {
      return this.kind.get();
   }

   public void setKind(String text) {
      this.kind.set(text);
   }

   public String getCategory() {
      return this.category.get();
   }

   public void setCategory(String text) {
      this.category.set(text);
   }

   public String getVersion() {
      return this.version.get();
   }

   public void setVersion(String text) {
      this.version.set(text);
   }

   public String getSource() {
      return this.source.get();
   }

   public void setSource(String text) {
      this.source.set(text);
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public String getOwner() {
      return this.owner.get();
   }

   public void setOwner(String text) {
      this.owner.set(text);
   }

   public String getHost() {
      return this.host.get();
   }

   public void setHost(String text) {
      this.host.set(text);
   }

   public String getPath() {
      return this.path.get();
   }

   public void setPath(String text) {
      this.path.set(text);
   }

   public String getQuery() {
      return this.query.get();
   }

   public void setQuery(String text) {
      this.query.set(text);
   }

   public boolean isOpen() {
      return this.open;
   }

   /**
    * open, enabled and hidden are independent flags, and no setter here changes another field.
    */
   public void setOpen(boolean open) {
      this.open = open;
   }

   /**
    * Only written in this class; reset clears it to false.
    */
   public void setFlushed(boolean flushed) {
      this.flushed = flushed;
   }

   public int getCount() {
      return this.count;
   }

   public void setCount(int count) {
      this.count = count;
   }

   /**
    * Reports -1 after construction or reset until setLimit is called.
    */
   public int getLimit() {
      return this.limit;
   }

   /**
    * Any int is accepted, including values below -1.
    */
   public void setLimit(int limit) {
      this.limit = limit;
   }

   public String getTitle() {
      return this.title.get();
   }

   public void setTitle(String text) {
      this.title.set(text);
   }

   public String getComment() {
      return this.comment.get();
   }

   public void setComment(String text) {
      this.comment.set(text);
   }

   /**
    * The offset is 64-bit, unlike limit and count, and reset puts it back to -1.
    */
   public void setOffset(long offset) {
      this.offset = offset;
   }

   public String getAlias() {
      return this.alias.get();
   }

   public void setAlias(String text) {
      this.alias.set(text);
   }

   public boolean isHidden() {
      return this.hidden;
   }

   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public String getAddress() {
      return this.address.get();
   }

   public void setAddress(String text) {
      this.address.set(text);
   }

   /**
    * 0 after construction or reset.
    */
   public int getPort() {
      return this.port;
   }

   public void setPort(int port) {
      this.port = port;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // super.clone copies every primitive field and, at this point, shares each buffer with the
      // original.
      ParserState copy = (ParserState) super.clone();
      // Each buffer is rebuilt from its text. Missing one would leave that field shared, so a set
      // on the copy would change the original too.
      copy.name = new BufferList(this.name.get());
      copy.value = new BufferList(this.value.get());
      copy.description = new BufferList(this.description.get());
      copy.label = new BufferList(this.label.get());
      copy.kind = new BufferList(this.kind.get());
      copy.category = new BufferList(this.category.get());
      copy.version = new BufferList(this.version.get());
      copy.source = new BufferList(this.source.get());
      copy.owner = new BufferList(this.owner.get());
      copy.host = new BufferList(this.host.get());
      copy.path = new BufferList(this.path.get());
      copy.query = new BufferList(this.query.get());
      copy.title = new BufferList(this.title.get());
      copy.comment = new BufferList(this.comment.get());
      copy.alias = new BufferList(this.alias.get());
      copy.address = new BufferList(this.address.get());
      return copy;
   }
}
