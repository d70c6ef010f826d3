package RenvaLin;

import java.util.Vector;

/**
 * A pseudo column that provides _rsb.authuser and _rsb.script and implements the _rsb.templateCacheFile and
 * _rsb.templateCacheKey fields.
 */
class TemplateCacheVariables extends BaseContext {

  /**
   * Set on copies made by createFiltered; the default * applies otherwise.
   */
  public String filter = "*";
  private RenderContext context = null;
  /**
   * Returned for authuser when there is no current request or no non-empty login name.
   */
  public String defaultUser = "";

  /**
   * Constructor.
   */
  public TemplateCacheVariables(RenderContext context) {
    this.context = context;
    this.name = "_rsb";
  }

  @Override
  public EntityContext createFiltered(String value, boolean isId) {
    // The copy shares the render context but starts again with an empty defaultUser.
    TemplateCacheVariables copy = new TemplateCacheVariables(context);
    copy.filter = value;
    return copy;
  }

  @Override
  public String getValue(String name, boolean autoType) {
    String result = null;
    // script is matched with case, the other names without.
    if (name.equalsIgnoreCase("authuser")) {
      ServedRequest server = ServerRegistry.current();
      if (server != null) {
        String loginName = server.getUser();
        if (loginName != null && loginName.length() > 0) {
          return loginName;
        }
      }
      return defaultUser;
    } else if (name.equals("script")) {
      // Uses the operation on top of the stack; compiled scripts report their path unchanged.
      ScriptTemplate op = (ScriptTemplate) context.state.operationStack.peek();
      if (op instanceof CompiledScript) {
        result = op.getPath();
      } else {
        String path = StringUtil.normalize(StringUtil.canonicalPath(op.getPath()));
        ServedRequest server = ServerRegistry.current();
        result = path;
        if (server != null) {
          // make the script relative to its Server folder
          String root = StringUtil.normalize(context.state.rootPath);
          // Needs a current request and a path longer than and containing the root; root /srv/app/
          // and path /srv/app/a.rsb give ~/a.rsb.
          if (path.indexOf(root) != -1 && root.length() < path.length()) {
            result = "~/" + path.substring(root.length());
          }
        }
      }
    } else if (name.equalsIgnoreCase("templateCacheFile")) {
      // Without a TemplateCache, the cache fields read as null.
      if (context.cache instanceof TemplateCache) {
        TemplateCache acc = (TemplateCache) context.cache;
        FileServiceOutputStream file = acc.getStream();
        result = file.getRemotePath();
      }
    } else if (name.equalsIgnoreCase("templateCacheKey")) {
      if (context.cache instanceof TemplateCache) {
        TemplateCache acc = (TemplateCache) context.cache;
        FileServiceOutputStream file = acc.getStream();
        result = file.getFilePath();
      }
    }
    return result;
  }


  /**
   * Sets the value of a named pseudocolumn in the current connection. Only _rsb.templateCacheFile and _rsb.templateCacheKey are
   * accepted.
   *
   * @param name - the name of the property name
   * @param value - the value to set
   * @throws ConfigException
   */
  @Override
  public void setValue(String name, String value) throws ConfigException {
    if (name.equalsIgnoreCase("templateCacheFile")) {
      if (context.cache instanceof TemplateCache) {
        TemplateCache acc = (TemplateCache) context.cache;
        FileServiceOutputStream file = acc.getStream();
        // The literal NULL clears the path instead of storing the word.
        if (value.equals("NULL")) {
          file.setRemotePath(null);
        } else {
          file.setRemotePath(value);
        }
      }
    } else if (name.equalsIgnoreCase("templateCacheKey")) {
      if (context.cache instanceof TemplateCache) {
        TemplateCache acc = (TemplateCache) context.cache;
        FileServiceOutputStream file = acc.getStream();
        if (value.equals("NULL")) {
          file.setFilePath(null);
        } else {
          file.setFilePath(value);
        }
      }
    } else {
      // authuser, script and all other names cannot be set.
      throw new ConfigException("rsb", "The attribute " + name + " cannot be set.");
    }
  }

  /**
   * <summary>
   *   Returns the names script, templateCacheFile and templateCacheKey.
   *  <summary>
   * @param tableName
   * @param includeAllColumns
   * @return A new vector of column names.
   */
  @Override
  public Vector getNames(String tableName, boolean includeAllColumns) {
    // authuser can be read but is not listed.
    Vector result = new Vector();
    String[] names = {"script", "templateCacheFile", "templateCacheKey"};

    for (int i = 0; i < names.length; i++) {
      result.add(names[i]);
    }
    return result;
  }
}
