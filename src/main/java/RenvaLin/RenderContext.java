package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * The context a script runs in (the script engine's visitor): the classes it may load by name
 * (operations and formatters, through FunctionLoader), the connection its operations run on, the
 * stack of items its expressions read (the input item at the bottom, the item of the innermost
 * enum, call or catch on top), the named items (_input, _response, _httpheaders and the special
 * items _context, _rsb, _profile), the output (text, or the items it pushes rendered by the page
 * renderer of its output format) and the engine state (the running scripts and known operations).
 * <p>
 * Entry: new RenderContext(connection).render(ScriptTemplate.parse(text, path), input); from
 * the command line, main runs a script file.
 */
public class RenderContext {
  /** The engine's state: the scripts being run (innermost on top), the operations by name, the root folder of the scripts and the options set. */
  public static class EngineState {
    public final Stack operationStack = new Stack();
    public final Hashtable operations = new Hashtable();
    public String rootPath = "";
    public final Hashtable<String, String> options = new Hashtable<String, String>();
  }

  /** The settings a script may change through _context (settings:outputformat, settings:outputformatoptions). */
  public static class Settings {
    public String outputFormat = "";
    public String outputFormatOptions = "";
  }

  /** The page renderers of the output formats (settings:outputformat). */
  private static final Hashtable<String, Class> renderers = new Hashtable<String, Class>();

  static {
    renderers.put("atom", AtomFeedWriter.class);
    renderers.put("rss", RssFeedWriter.class);
    renderers.put("json", ODataJsonWriter.class);
    renderers.put("odata", ODataJsonWriter.class);
    renderers.put("collection", CollectionOutputHandler.class);
    renderers.put("openapi", OpenApiWriter.class);
    renderers.put("html", MobileHtmlRenderer.class);
    renderers.put("none", NoOpRenderer.class);
  }

  public final EngineState state = new EngineState();
  public final Settings settings = new Settings();
  /** Where the output goes; a buffer (getOutputText) unless set. */
  public OutputStream outputStream = new ByteArrayOutputStream();
  /** The request settings of the remote feeds scripts fetch, by lower-case URL ("" for all). */
  public final Hashtable requestSettings = new Hashtable();
  /** The proxy the remote feeds are fetched through (from the connection's Proxy and Firewall properties). */
  public ProxySettings2 proxySettings = new ProxySettings2();
  /** The cache the output is written to, when the output of a script is cached (a TemplateCache). */
  public Object cache;

  private final ClassRegistry classRegistry;
  private ConnectionBase connection;
  private final Stack<EntityContext> items = new Stack<EntityContext>();
  private final Hashtable<String, EntityContext> scopes = new Hashtable<String, EntityContext>();
  private final Hashtable<String, ScriptTemplate> templates = new Hashtable<String, ScriptTemplate>();
  private final Hashtable<String, Object> services = new Hashtable<String, Object>();
  private final Stack<Object> nodes = new Stack<Object>();
  private final List<EntityContext> results = new ArrayList<EntityContext>();
  private PageRenderer renderer;
  private boolean rendererStarted;
  private int location;
  private int flags;
  private ProviderException lastError;
  private EntityContext parameters;

  public RenderContext(ClassRegistry classRegistry) {
    this.classRegistry = classRegistry == null ? new ClassRegistry() : classRegistry;
    parameters = new EntityContext("_input");
    items.push(parameters);
    addService("file.service", new FileService(this));
  }

  /** A context whose operations run on the connection and load through its class registry. */
  public RenderContext(ConnectionBase connection) {
    this(connection.getClassRegistry());
    this.connection = connection;
    proxySettings = ProxySettings2.fromConnection(connection);
  }

  /**
   * Runs a script file and prints its output: RenderContext script.rsb ["connection string"]
   * [name=value...]. The connection (URI=/path/book.xlsx;...) is opened for the script's
   * operations; the name=value pairs are the script's input.
   */
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: RenderContext script.rsb [\"URI=/path/book.xlsx;...\"] [name=value ...]");
      System.exit(2);
    }
    ConnectionBase connection = null;
    EntityContext input = new EntityContext("_input");
    for (int i = 1; i < args.length; i++) {
      if (i == 1 && args[i].toUpperCase().matches("^(URI|EXCELFILE)=.*")) {
        connection = new ConnectionBase(args[i]);
        connection.open();
      } else {
        int eq = args[i].indexOf('=');
        input.add(eq < 0 ? args[i] : args[i].substring(0, eq), eq < 0 ? "" : args[i].substring(eq + 1));
      }
    }
    RenderContext context = connection == null ? new RenderContext(new ClassRegistry()) : new RenderContext(connection);
    context.outputStream = System.out;
    context.state.rootPath = new java.io.File(args[0]).getAbsoluteFile().getParent();
    try {
      context.render(ScriptTemplate.load(args[0]), input);
      System.out.println();
    } catch (ProviderException e) {
      System.out.flush();
      System.err.println("[" + e.getName() + "] " + e.getMessage() + (e instanceof LocatedException ? e.getFullMessage() : ""));
      System.exit(1);
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  public ClassRegistry getClassRegistry() {
    return classRegistry;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  // ---- running a script

  /** Runs the script with the input item: its text goes to the output, the items it pushes to the page renderer of the output format. */
  public void render(ScriptTemplate script, EntityContext input) throws ProviderException {
    state.operationStack.push(script);
    if (script.getOperation() != null) {
      state.operations.put(script.getOperation().getName().toLowerCase(), script.getOperation());
    }
    EntityContext in = input == null ? new EntityContext("_input") : input;
    EntityContext outer = parameters;
    parameters = in;
    items.push(in);
    EntityContext outerInput = scopes.put("_input", in);
    ScriptThreadValues.getInstance().set("file", script.getPath());
    try {
      ((RenderNode) script.getRoot().node).render(this);
      finish();
    } catch (ProviderException e) {
      if (renderer != null && rendererStarted) {
        EntityContext error = new EntityContext("_error");
        error.set("_code", e.getName());
        error.set("_message", e.getMessage());
        try {
          renderer.onError(this, error);
          finish();
        } catch (ConfigException ignored) {
          // the script's error is the one reported
        }
      }
      throw e;
    } finally {
      items.pop();
      parameters = outer;
      restoreScope("_input", outerInput);
      state.operationStack.pop();
      ScriptThreadValues.clear();
    }
  }

  /** Renders the template registered under the name (or the script name.rsb beside the running one) with the scope as its input item. */
  public void render(String name, EntityContext scope, Object a, Object b, Object c) throws ProviderException {
    ScriptTemplate template = name == null ? null : templates.get(name.toLowerCase());
    if (template == null && name != null && state.rootPath.length() > 0) {
      java.io.File f = new java.io.File(state.rootPath, name + ".rsb");
      if (f.isFile()) {
        template = ScriptTemplate.load(f.getPath());
      }
    }
    if (template == null) {
      throw new ProviderException("rsb:keyword", "The template '" + name + "' could not be found.");
    }
    state.operationStack.push(template);
    items.push(scope);
    try {
      ((RenderNode) template.getRoot().node).render(this);
    } finally {
      items.pop();
      state.operationStack.pop();
    }
  }

  /** Registers a template that keyword elements (KeywordTemplate) render by name. */
  public void addTemplate(String name, ScriptTemplate template) {
    templates.put(name.toLowerCase(), template);
  }

  /** Renders the children of a script element in order, but not the branches their parent chooses among (else, elseif, case, default, catch), and last only when last is set. */
  public void renderChildren(XmlElement parent, boolean last) throws ProviderException {
    for (int i = 0; i < parent.getChildren().size(); i++) {
      Object node = ((XmlElement) parent.getChildren().get(i)).node;
      if (node == null || node instanceof ElseNode || node instanceof ElseIfNode || node instanceof CaseNode
          || node instanceof DefaultNode || node instanceof CatchActivity || (node instanceof ScopeElement && !last)) {
        continue;
      }
      ((RenderNode) node).render(this);
    }
  }

  // ---- the elements being rendered

  public void setLocation(int location) {
    this.location = location;
  }

  /** The script line of the element being rendered. */
  public int getLocation() {
    return location;
  }

  public void enter(Object node) {
    nodes.push(node);
  }

  public void exit(Object node) {
    if (!nodes.isEmpty()) {
      nodes.pop();
    }
  }

  /** Told of an error on its way out of an element; keeps the first one. */
  public void onError(Object node, ProviderException e) {
    if (lastError == null) {
      lastError = e;
    }
  }

  public ProviderException getLastError() {
    return lastError;
  }

  public boolean hasFlag(int flag) {
    return (flags & (1 << flag)) != 0;
  }

  public void setFlag(int flag, boolean on) {
    flags = on ? flags | (1 << flag) : flags & ~(1 << flag);
  }

  // ---- items

  /** The input item of the running script (the request's parameters). */
  public EntityContext getParameters() {
    return parameters;
  }

  /** The current item: that of the innermost enum, call or catch, else the input item. */
  public EntityContext getContext() {
    return items.peek();
  }

  /** The item under the current one. */
  public EntityContext getParentItem() {
    return items.size() > 1 ? items.get(items.size() - 2) : items.peek();
  }

  public void pushItem(EntityContext item) {
    items.push(item);
  }

  public EntityContext popItem() {
    return items.pop();
  }

  public EntityContext createContext() {
    return new EntityContext();
  }

  /** The name under which an item of the current script is kept. */
  public String qualifyName(String name) {
    return name;
  }

  /** The named item (a special item for _context, _rsb, _profile), or null when there is none. */
  public EntityContext getCollection(String name) {
    if (name == null) {
      return null;
    }
    String key = name.toLowerCase();
    EntityContext item = scopes.get(key);
    if (item == null) {
      if (key.equals("_context")) {
        item = new ContextVariables(this);
      } else if (key.equals("_rsb")) {
        item = new TemplateCacheVariables(this);
      } else if (key.equals("_profile")) {
        item = new ProfileStore(this);
      } else if (key.equals("_response") || key.equals("_httpheaders")) {
        item = new EntityContext(key);
      }
      if (item != null) {
        scopes.put(key, item);
      }
    }
    return item;
  }

  /** The named item, made empty when there is none yet. */
  public EntityContext getItem(String name) {
    EntityContext item = getCollection(name);
    if (item == null) {
      item = new EntityContext(name);
      scopes.put(name.toLowerCase(), item);
    }
    return item;
  }

  /** Names an item (the item of each turn of a loop with out="row"): gives back the item it hides, for restoreScope. */
  public EntityContext putScope(String name, EntityContext item) {
    return scopes.put(name.toLowerCase(), item);
  }

  public void restoreScope(String name, EntityContext previous) {
    if (previous == null) {
      scopes.remove(name.toLowerCase());
    } else {
      scopes.put(name.toLowerCase(), previous);
    }
  }

  /** Lets scripts read (and set) the properties of an object as the named item (ObjectWrapper). */
  public void addObject(String name, Object target) {
    scopes.put(name.toLowerCase(), new ObjectWrapper(target));
  }

  /** The named items, by lower-case name. */
  public Hashtable getScopes() {
    return scopes;
  }

  /**
   * The values a reference of an expression stands for ("attr", "item.attr", "attr#2"; "attr#"
   * stands for all the values): those of the current item and its parents, or of the named item.
   * Null when the attribute does not exist.
   */
  public Vector getValues(String ref) {
    String name = ref;
    EntityContext item = getContext();
    int dot = name.indexOf('.');
    if (dot > 0 && getCollection(name.substring(0, dot)) != null) {
      item = getCollection(name.substring(0, dot));
      name = name.substring(dot + 1);
    }
    int hash = name.lastIndexOf('#');
    String attr = hash < 0 ? name : name.substring(0, hash);
    Vector values = item.getValues(attr, true);
    if (values == null) {
      String v = item.getValue(attr, true);
      if (v != null) {
        values = new Vector();
        values.add(v);
      }
    }
    if (values == null || hash < 0 || hash == name.length() - 1) {
      return values;
    }
    int index = StringUtil.toInt(name.substring(hash + 1), 0);
    Vector one = new Vector();
    if (index >= 1 && index <= values.size()) {
      one.add(values.get(index - 1));
      return one;
    }
    return null;
  }

  // ---- operations and formatters

  /** The formatter of the name, loaded through the class registry. */
  public Function getFormatter(String name) throws ProviderException {
    return new FunctionLoader().loadFormatter(name, this);
  }

  /**
   * Runs the operation of the name (loaded through FunctionLoader from the class registry) with the
   * input item and the query object; its records are returned. The operation gets the connection
   * as the "connection" object of its context.
   */
  public List<AttributeReader> callOperation(String name, AttributeReader input, Object query) throws ProviderException {
    LicenseTask operation = new FunctionLoader().loadOperation(name, this);
    Connection2 request = new Connection2(input);
    if (connection != null) {
      request.setAttribute("connection", connection);
    }
    request.setAttribute("query", query);
    final List<AttributeReader> records = new ArrayList<AttributeReader>();
    request.addListener(new RequestHandler() {
      @Override
      public void onRecord(AttributeReader record) {
        records.add(record);
      }
    });
    request.execute(operation);
    return records;
  }

  /** Runs the operation with the input item and gives each record it returns, as an item, to the target. */
  public void invoke(String name, EntityContext input, ProfileSource target, EntityContext context, EntityContext workspace)
      throws ProviderException {
    List<AttributeReader> records = callOperation(name, input, null);
    for (AttributeReader r : records) {
      EntityContext item = new EntityContext(name, r);
      item.setParent(context);
      target.loadProfiles(this, item);
    }
  }

  public void addService(String name, Object service) {
    services.put(name.toLowerCase(), service);
  }

  /** A service of the host ("file.service"), or null. */
  public Object getService(String name) {
    return services.get(name.toLowerCase());
  }

  // ---- output

  /** Writes text of the script to the output; the text between elements of a script that renders items is dropped. */
  public void write(String text) throws ProviderException {
    if (text == null || text.length() == 0 || renderer != null || !StringUtil.isEmpty(settings.outputFormat)) {
      return;
    }
    try {
      outputStream.write(text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ProviderException("rsb:output", "Unable to write the output: " + e.getMessage(), e);
    }
  }

  /** The output written so far, when it goes to the context's own buffer. */
  public String getOutputText() {
    return outputStream instanceof ByteArrayOutputStream
        ? new String(((ByteArrayOutputStream) outputStream).toByteArray(), StandardCharsets.UTF_8) : "";
  }

  /** Sets the page renderer the pushed items go to (otherwise that of settings:outputformat, if any). */
  public void setRenderer(PageRenderer renderer) {
    this.renderer = renderer;
    this.rendererStarted = false;
  }

  /** Outputs an item of the script (rsb:push): to the page renderer of the output format, else to the results. */
  public void output(EntityContext item) throws ProviderException {
    if (renderer == null && !StringUtil.isEmpty(settings.outputFormat)) {
      Class c = renderers.get(settings.outputFormat.toLowerCase());
      if (c == null) {
        throw new ProviderException("rsb:outputformat", "Unknown output format: " + settings.outputFormat + ".");
      }
      try {
        renderer = (PageRenderer) c.getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        throw new ProviderException("rsb:outputformat", "Unable to create the renderer of " + settings.outputFormat + ".", e);
      }
    }
    if (renderer == null) {
      results.add(item);
      return;
    }
    try {
      if (!rendererStarted) {
        rendererStarted = true;
        renderer.beginPage(this);
      }
      renderer.renderItem(this, item);
    } catch (ProviderException e) {
      throw e;
    } catch (ConfigException e) {
      throw new ProviderException(e.getName(), e.getMessage(), e);
    }
  }

  /** The items pushed while no page renderer was set. */
  public List<EntityContext> getResults() {
    return results;
  }

  /** Ends the output: the page renderer writes what closes its page. */
  public void finish() throws ProviderException {
    if (renderer != null) {
      try {
        if (!rendererStarted) {
          rendererStarted = true;
          renderer.beginPage(this);
        }
        renderer.onFinish(this);
      } catch (ProviderException e) {
        throw e;
      } catch (ConfigException e) {
        throw new ProviderException(e.getName(), e.getMessage(), e);
      } finally {
        rendererStarted = false;
      }
    }
    try {
      outputStream.flush();
    } catch (IOException e) {
      throw new ProviderException("rsb:output", "Unable to write the output: " + e.getMessage(), e);
    }
  }
}
