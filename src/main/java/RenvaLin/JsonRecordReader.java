package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON content into records of a request. The document's root is /json, a member k of an
 * object at path p is at p/k, and the items of an array share the array's path. The value at a
 * repeat element xpath ("/json/items") gives the records: each object of an array, or the object
 * itself; tabled data (header enabled) is an array of arrays whose first array names the columns.
 * Members are columns by name; nested objects are columns by their path joined with '.'
 * (address.city), or, by mode, kept as JSON text (AGGREGATES); arrays of values are several values
 * of a column (or one value joined with ',' at a delimited xpath), arrays of objects JSON text,
 * numbered columns (INDEXED: k.1.x) or, at a sub-repeat xpath or in FLATTEN mode, a record per
 * object. Element names (xpath -> column) rename columns, aggregate names keep a value as JSON
 * text, mappings (xpath -> column) add values from outside the records to each of them. Records go
 * to the result handlers (ResultHandler2.execute) and are pushed through the request's context;
 * unless streaming, only once the whole document has been read.
 */
public class JsonRecordReader {
  public static final int PLAIN = 0;
  public static final int AGGREGATES = 1;
  public static final int INDEXED = 2;
  public static final int FLATTEN = 3;

  private final Connection2 conn;
  private final StringBuilder content = new StringBuilder();
  private final ArrayList<AttributeReader> records = new ArrayList<AttributeReader>();
  private final List<ResultHandler2> handlers = new ArrayList<ResultHandler2>();
  private Hashtable aggregateNames = new Hashtable();
  private Hashtable elementNames = new Hashtable();
  private Hashtable delimitedNames = new Hashtable();
  private Hashtable<String, String> mappings = new Hashtable<String, String>();
  private final List<String> repeatXpaths = new ArrayList<String>();
  private final List<String> subRepeatXpaths = new ArrayList<String>();
  private boolean headerEnabled;
  private boolean quoteStrings;
  private boolean streaming;
  private int mode = PLAIN;
  private int depth;
  private String nextPagePath;
  private String nextPage;

  public JsonRecordReader(Connection2 conn) {
    this.conn = conn;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** Streaming pushes each record as soon as it is made. */
  public void setStreaming(boolean streaming) {
    this.streaming = streaming;
  }

  public void setHeaderEnabled(boolean enabled) {
    this.headerEnabled = enabled;
  }

  /** Whether text values keep their JSON quotes. */
  public void setQuoteStrings(boolean quote) {
    this.quoteStrings = quote;
  }

  public void setAggregateNames(Hashtable names) {
    aggregateNames = names == null ? new Hashtable() : names;
  }

  public void setDelimitedNames(Hashtable names) {
    delimitedNames = names == null ? new Hashtable() : names;
  }

  public void setSubRepeatElement(String xpath) {
    subRepeatXpaths.clear();
    if (!StringUtil.isEmpty(xpath)) {
      subRepeatXpaths.add(xpath);
    }
  }

  public void setSubRepeatElements(ArrayList<String> xpaths) {
    subRepeatXpaths.clear();
    subRepeatXpaths.addAll(xpaths);
  }

  /** The column names of xpaths and the repeat element xpath of the records. */
  public void writeElements(Hashtable names, String xpath, boolean replace) {
    ArrayList<String> list = new ArrayList<String>();
    if (!StringUtil.isEmpty(xpath)) {
      list.add(xpath);
    }
    writeElements(names, list, replace);
  }

  /** The column names of xpaths and the repeat element xpaths of the records (replace drops those set before). */
  public void writeElements(Hashtable names, ArrayList<String> xpaths, boolean replace) {
    if (replace) {
      repeatXpaths.clear();
    }
    elementNames = names == null ? new Hashtable() : names;
    repeatXpaths.addAll(xpaths);
  }

  /** Values at xpaths outside the records (xpath -> column) that each record gets, and the records' xpath. */
  public void setMappings(Hashtable<String, String> map, String destinationPointer, boolean replace) {
    mappings = map == null ? new Hashtable<String, String>() : map;
    if (replace) {
      repeatXpaths.clear();
    }
    if (!StringUtil.isEmpty(destinationPointer)) {
      repeatXpaths.add(destinationPointer);
    }
  }

  /** The xpath of the next page's token or link in the content; getNextPage() gives its value once read. */
  public void setNextPagePath(String xpath) {
    nextPagePath = xpath;
  }

  /** The value at the next page path in the last content read, null when it has none. */
  public String getNextPage() {
    return nextPage;
  }

  public void writeText(String text) {
    if (text != null) {
      content.append(text);
    }
  }

  public void writeChars(char[] chars, int offset, int length) {
    content.append(chars, offset, length);
  }

  /** A handler that gets each record (and finish at the end). */
  public void addResultHandler(ResultHandler2 handler) {
    handlers.add(handler);
  }

  /** The nesting depth of the last document (1 for a flat object). */
  public int getDepth() {
    return depth;
  }

  /** The records made so far. */
  public ArrayList<AttributeReader> getRecords() {
    return records;
  }

  /** Reads the content written so far and pushes its records. */
  public void finish() throws ProviderException {
    nextPage = null;
    if (content.toString().trim().length() > 0) {
      Object doc = JsonExtractFunction.parse(content.toString());
      content.setLength(0);
      depth = depthOf(doc);
      AttributeReader extra = new AttributeReader();
      if (!StringUtil.isEmpty(nextPagePath)) {
        AttributeReader page = new AttributeReader();
        collect(doc, "/json", nextPagePath, "next", page);
        nextPage = page.get("next");
      }
      for (Map.Entry<String, String> m : mappings.entrySet()) {
        collect(doc, "/json", m.getKey(), m.getValue(), extra);
      }
      List<AttributeReader> rows = new ArrayList<AttributeReader>();
      walk(doc, "/json", extra, rows);
      if (!streaming) {
        for (AttributeReader r : rows) {
          push(r);
        }
      }
    }
    for (ResultHandler2 h : handlers) {
      try {
        h.finish(conn);
      } catch (ProviderException e) {
        throw e;
      } catch (ConfigException e) {
        throw new ProviderException(e.getName(), e.getMessage(), e);
      }
    }
  }

  private static int depthOf(Object v) {
    int d = 0;
    if (v instanceof Map) {
      for (Object c : ((Map) v).values()) {
        d = Math.max(d, depthOf(c));
      }
      return d + 1;
    }
    if (v instanceof List) {
      for (Object c : (List) v) {
        d = Math.max(d, depthOf(c));
      }
      return d;
    }
    return 0;
  }

  private void collect(Object v, String path, String target, String column, AttributeReader extra) {
    if (path.equals(target)) {
      if (v instanceof List) {
        for (Object o : (List) v) {
          extra.add(column, text(o));
        }
      } else {
        extra.add(column, text(v));
      }
      return;
    }
    if (v instanceof Map) {
      for (Object e : ((Map) v).entrySet()) {
        Map.Entry m = (Map.Entry) e;
        collect(m.getValue(), path + "/" + m.getKey(), target, column, extra);
      }
    } else if (v instanceof List) {
      for (Object o : (List) v) {
        collect(o, path, target, column, extra);
      }
    }
  }

  private boolean isRepeat(String path) {
    if (repeatXpaths.isEmpty()) {
      return path.equals("/json");
    }
    for (String x : repeatXpaths) {
      if (x.equals(path) || (x + "/").equals(path + "/") || x.endsWith("/") && x.equals(path + "/")) {
        return true;
      }
    }
    return false;
  }

  private void walk(Object v, String path, AttributeReader extra, List<AttributeReader> rows) throws ProviderException {
    if (isRepeat(path)) {
      if (v instanceof List) {
        List list = (List) v;
        List header = null;
        for (int i = 0; i < list.size(); i++) {
          Object item = list.get(i);
          if (headerEnabled && item instanceof List) {
            if (header == null) {
              header = (List) item;
              continue;
            }
            AttributeReader r = new AttributeReader(extra, false);
            List cells = (List) item;
            for (int c = 0; c < cells.size(); c++) {
              r.add(c < header.size() ? text(header.get(c)) : "col" + (c + 1), value(cells.get(c)));
            }
            add(r, rows);
          } else {
            row(item, path, extra, rows);
          }
        }
      } else {
        row(v, path, extra, rows);
      }
      return;
    }
    if (v instanceof Map) {
      for (Object e : ((Map) v).entrySet()) {
        Map.Entry m = (Map.Entry) e;
        walk(m.getValue(), path + "/" + m.getKey(), extra, rows);
      }
    } else if (v instanceof List) {
      for (Object o : (List) v) {
        walk(o, path, extra, rows);
      }
    }
  }

  private void row(Object v, String path, AttributeReader extra, List<AttributeReader> rows) throws ProviderException {
    AttributeReader r = new AttributeReader(extra, false);
    if (!(v instanceof Map)) {
      r.add(column(path, path.substring(path.lastIndexOf('/') + 1)), value(v));
      add(r, rows);
      return;
    }
    List<Object> subs = new ArrayList<Object>();
    String[] subPath = new String[1];
    columns((Map) v, path, "", r, subs, subPath);
    if (subs.isEmpty()) {
      add(r, rows);
      return;
    }
    for (Object s : subs) {
      AttributeReader sr = new AttributeReader(r, false);
      String name = subPath[0].substring(subPath[0].lastIndexOf('/') + 1);
      if (s instanceof Map) {
        columns((Map) s, subPath[0], name + ".", sr, null, null);
      } else {
        sr.add(column(subPath[0], name), value(s));
      }
      add(sr, rows);
    }
  }

  private boolean isSubRepeat(String path) {
    for (String x : subRepeatXpaths) {
      if (x.equals(path)) {
        return true;
      }
    }
    return false;
  }

  private void columns(Map object, String path, String prefix, AttributeReader r, List<Object> subs, String[] subPath) {
    for (Object e : object.entrySet()) {
      Map.Entry m = (Map.Entry) e;
      String key = String.valueOf(m.getKey());
      String p = path + "/" + key;
      String name = prefix + key;
      Object v = m.getValue();
      if (aggregateNames.get(p) != null) {
        r.add((String) aggregateNames.get(p), JsonExtractFunction.toJson(v));
      } else if (v instanceof Map) {
        if (mode == AGGREGATES) {
          r.add(column(p, name), JsonExtractFunction.toJson(v));
        } else {
          columns((Map) v, p, name + ".", r, null, null);
        }
      } else if (v instanceof List) {
        List list = (List) v;
        boolean objects = false;
        for (Object o : list) {
          objects |= o instanceof Map || o instanceof List;
        }
        if (subs != null && (isSubRepeat(p) || mode == FLATTEN && objects && subs.isEmpty())) {
          subs.addAll(list);
          subPath[0] = p;
        } else if (delimitedNames.get(p) != null) {
          StringBuilder sb = new StringBuilder();
          for (Object o : list) {
            sb.append(sb.length() > 0 ? "," : "").append(text(o));
          }
          r.add((String) delimitedNames.get(p), sb.toString());
        } else if (mode == INDEXED) {
          for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof Map) {
              columns((Map) o, p, name + "." + (i + 1) + ".", r, null, null);
            } else {
              r.add(name + "." + (i + 1), o instanceof List ? JsonExtractFunction.toJson(o) : value(o));
            }
          }
        } else if (objects || mode == AGGREGATES) {
          r.add(column(p, name), JsonExtractFunction.toJson(v));
        } else {
          for (Object o : list) {
            r.add(column(p, name), value(o));
          }
        }
      } else {
        r.add(column(p, name), value(v));
      }
    }
  }

  private String column(String xpath, String name) {
    Object mapped = elementNames.get(xpath);
    return mapped != null ? (String) mapped : name;
  }

  private String value(Object v) {
    if (v == JsonExtractFunction.JSON_NULL || v == null) {
      return null;
    }
    if (v instanceof String) {
      return quoteStrings ? "\"" + JsonUtil.escape((String) v) + "\"" : (String) v;
    }
    return text(v);
  }

  private static String text(Object v) {
    if (v == JsonExtractFunction.JSON_NULL || v == null) {
      return null;
    }
    if (v instanceof Map || v instanceof List) {
      return JsonExtractFunction.toJson(v);
    }
    if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite()) {
      return String.valueOf(((Double) v).longValue());
    }
    return v.toString();
  }

  private void add(AttributeReader r, List<AttributeReader> rows) throws ProviderException {
    if (streaming) {
      push(r);
    } else {
      rows.add(r);
    }
  }

  private void push(AttributeReader r) throws ProviderException {
    records.add(r);
    conn.beginScope();
    for (String key : r.keys()) {
      for (int i = 0; i < r.count(key); i++) {
        conn.setValue(key, r.get(key, i), i);
      }
    }
    Connection2 item = conn.derive(new AttributeReader(conn.getOutput(), false));
    for (ResultHandler2 h : handlers) {
      try {
        h.execute(item);
      } catch (ProviderException e) {
        throw e;
      } catch (ConfigException e) {
        throw new ProviderException(e.getName(), e.getMessage(), e);
      }
    }
    conn.flush();
  }
}
