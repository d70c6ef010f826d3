package RenvaLin;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A script (template) of the engine, parsed and compiled: what a RenderContext runs and keeps on
 * its operation stack while it runs. A script is text with elements in it: the script language's
 * elements (rsb:, api: or arc: set, call, enum, if, elseif, else, select, case, default, try, catch,
 * throw, break, continue, last, push, script, info), keyword tags of registered formats, and any
 * other markup, which is output with the text. Its rsb:info element describes it as an operation.
 */
public class ScriptTemplate {
  /** The root of a script: everything in a script file sits in a template. */
  public static final NodeName TYPE = new NodeName("template", "rsb:template", "api:template", "arc:template");

  /** The file the script was read from. */
  public final String path;
  /** The line of the file the script's first line is on (element lines count from it). */
  public int firstLine = 0;
  private XmlElement root;
  private Operation operation;

  protected ScriptTemplate(String path) {
    this.path = path == null ? "" : path;
  }

  /** Parses and compiles the script text; path names it (errors give its file and line). */
  public static ScriptTemplate parse(String text, String path) throws ProviderException {
    ScriptTemplate script = new ScriptTemplate(path);
    script.root = script.read(text == null ? "" : text);
    compile(script.root);
    String name = StringUtil.isEmpty(path) ? "script" : new File(path).getName();
    int dot = name.lastIndexOf('.');
    script.operation = Operation.fromInfo(dot > 0 ? name.substring(0, dot) : name, findInfo(script.root));
    return script;
  }

  /** Reads and compiles a script file. Rich templates (.rst) are not supported in this edition. */
  public static ScriptTemplate load(String file) throws ProviderException {
    if (file.toLowerCase().endsWith(".rst")) {
      new UnsupportedRichTemplate(file, null);
    }
    try {
      return parse(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8), file);
    } catch (java.io.IOException e) {
      throw new ProviderException("rsb:script", "Unable to read the script " + file + ": " + e.getMessage(), e);
    }
  }

  public String getPath() {
    return path;
  }

  /** The operation the script's rsb:info describes (named after the script file). */
  public Operation getOperation() {
    return operation;
  }

  public XmlElement getRoot() {
    return root;
  }

  private static XmlElement findInfo(XmlElement e) {
    for (int i = 0; i < e.getChildren().size(); i++) {
      XmlElement c = (XmlElement) e.getChildren().get(i);
      if (!c.isText() && NodeName.isScriptName(c.getName()) && c.getType().equals("info")) {
        return c;
      }
      if (c.node instanceof ScriptActivity) {
        XmlElement inner = findInfo(c);
        if (inner != null) {
          return inner;
        }
      }
    }
    return null;
  }

  // ---- parsing: the script is read as the content of a template element

  private XmlElement read(String text) throws ProviderException {
    String body = text;
    if (body.startsWith("\uFEFF")) {
      body = body.substring(1);
    }
    if (body.startsWith("<?xml")) {
      int end = body.indexOf("?>");
      // keep the line count: the declaration's text is replaced by nothing on its own line
      body = body.substring(end + 2);
    }
    final XmlElement top = new XmlElement("template", null, 1, this);
    final ScriptTemplate self = this;
    DefaultHandler handler = new DefaultHandler() {
      private Locator locator;
      private XmlElement current;
      private int depth;
      private StringBuilder text = new StringBuilder();
      private int textLine = 1;

      @Override
      public void setDocumentLocator(Locator l) {
        locator = l;
      }

      private void flushText() {
        if (text.length() > 0 && current != null) {
          XmlElement t = new XmlElement(XmlElement.TEXT, current, textLine, self);
          t.text = text.toString();
          text.setLength(0);
        }
      }

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) {
        if (depth++ == 0) {
          current = top;
          return;
        }
        flushText();
        XmlElement e = new XmlElement(qName, current, locator.getLineNumber(), self);
        for (int i = 0; i < atts.getLength(); i++) {
          e.addAttribute(atts.getQName(i), atts.getValue(i));
        }
        current = e;
      }

      @Override
      public void endElement(String uri, String localName, String qName) {
        flushText();
        depth--;
        if (current != top) {
          current = current.getParent();
        }
      }

      @Override
      public void characters(char[] ch, int start, int length) {
        if (text.length() == 0) {
          textLine = locator.getLineNumber();
        }
        text.append(ch, start, length);
      }
    };
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(new InputSource(new StringReader("<template>" + body + "</template>")), handler);
    } catch (SAXParseException e) {
      throw new ProviderException("rsb:script", "The script is not well formed: " + e.getMessage(),
          "\n File: " + StringUtil.getFileName(path) + "\n Line: " + (e.getLineNumber() - firstLine));
    } catch (SAXException e) {
      throw new ProviderException("rsb:script", "The script is not well formed: " + e.getMessage(), e);
    } catch (Exception e) {
      throw new ProviderException("rsb:script", "Unable to read the script: " + e.getMessage(), e);
    }
    return top;
  }

  // ---- compiling: each element gets its node, parents before children

  static void compile(XmlElement e) throws ProviderException {
    e.node = createNode(e);
    if (e.node == null && !e.isText() && NodeName.isScriptName(e.getName()) && e.getType().equals("info")) {
      return;
    }
    for (int i = 0; i < e.getChildren().size(); i++) {
      compile((XmlElement) e.getChildren().get(i));
    }
  }

  private static RenderNode createNode(XmlElement e) throws ProviderException {
    if (e.isText()) {
      return new ScriptText(e);
    }
    if (e.getParent() == null) {
      return new ScriptActivity(e);
    }
    String tag = e.getName();
    if (!NodeName.isScriptName(tag)) {
      if (FormatRegistry.getFormats().get(tag) != null) {
        return new KeywordTemplate(e);
      }
      return new LiteralNode(e);
    }
    String type = e.getType();
    switch (type) {
      case "set": return new SetNode(e);
      case "call": return new CallElement(e);
      case "enum": return new EnumElement(e);
      case "if": return new IfNode(e);
      case "elseif": return new ElseIfNode(e);
      case "else": return new ElseNode(e);
      case "select": return new SelectNode(e);
      case "case": return new CaseNode(e);
      case "default": return new DefaultNode(e);
      case "try": return new TryNode(e);
      case "catch": return new CatchActivity(e);
      case "throw": return new ThrowNode(e);
      case "break": return new BreakStatement(e);
      case "continue": return new ContinueStatement(e);
      case "last": return new ScopeElement(e);
      case "push": return new PushNode(e);
      case "script": return new ScriptActivity(e);
      case "info": return null;
      default:
        throw new TemplateException(tag, "Unknown element " + tag + ".", e);
    }
  }
}
