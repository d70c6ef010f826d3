package RenvaLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * Writes XML for an XmlWriter: start tags with their attributes, end tags (an element without
 * content is closed as <name/>), an indent and end of line per level when an indent is set, the
 * quote character of attribute values, and special characters escaped unless escaping is off. It
 * writes to the output file, else the output stream, else a buffer (getContent).
 */
public class FormatWriter {
  private final Object owner;
  private final StringBuilder content = new StringBuilder();
  private final Stack<String> open = new Stack<String>();
  private boolean escaping = true;
  private char quoteChar = '"';
  private String eol = "\r\n";
  private String indent = "";
  private String outputFile = "";
  private OutputStream outputStream;
  private OutputStream target;
  private boolean closeOutputStream = true;
  private boolean startPending;
  private boolean hasContent;
  private boolean childEnded;

  public FormatWriter(Object owner, Object key) {
    this.owner = owner;
  }

  public void setEscaping(boolean escaping) {
    this.escaping = escaping;
  }

  public char getQuoteChar() {
    return quoteChar;
  }

  public void setQuoteChar(char quoteChar) {
    this.quoteChar = quoteChar;
  }

  public String getEol() {
    return eol;
  }

  public void setEol(String eol) {
    this.eol = eol == null ? "" : eol;
  }

  public String getIndent() {
    return indent;
  }

  /** The indent of a level: spaces or tabs; a number gives that many spaces. */
  public void setIndent(String indent) {
    if (indent != null && indent.matches("\\d+")) {
      StringBuilder sb = new StringBuilder();
      for (int i = Integer.parseInt(indent); i > 0; i--) {
        sb.append(' ');
      }
      this.indent = sb.toString();
    } else {
      this.indent = indent == null ? "" : indent;
    }
  }

  public void setOutputFile(String file) {
    this.outputFile = file == null ? "" : file;
  }

  public void setOutputStream(OutputStream out) {
    this.outputStream = out;
  }

  public void setCloseOutputStream(boolean close) {
    this.closeOutputStream = close;
  }

  /** The XML written to the buffer (when there is no output file or stream). */
  public String getContent() {
    return content.toString();
  }

  public void reset() {
    content.setLength(0);
    open.clear();
    target = null;
    startPending = false;
    hasContent = false;
  }

  private void emit(String text) {
    if (target == null && outputFile.length() > 0) {
      try {
        target = new FileOutputStream(outputFile);
      } catch (IOException e) {
        throw new CompressionException(e, 304, "Can't create file \"" + outputFile + "\": " + e.getMessage());
      }
    } else if (target == null && outputStream != null) {
      target = outputStream;
    }
    if (target == null) {
      content.append(text);
      return;
    }
    try {
      target.write(text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new CompressionException(e, 305, "Can't write the XML: " + e.getMessage());
    }
  }

  private String escape(String s) {
    if (!escaping || s == null) {
      return s == null ? "" : s;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append(quoteChar == '"' ? "&quot;" : "\""); break;
        case '\'': sb.append(quoteChar == '\'' ? "&apos;" : "'"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private void newLine(int level) {
    if (indent.length() > 0) {
      StringBuilder sb = new StringBuilder(eol);
      for (int i = 0; i < level; i++) {
        sb.append(indent);
      }
      emit(sb.toString());
    }
  }

  private void closeStart() {
    if (startPending) {
      emit(">");
      startPending = false;
    }
  }

  public void writeDeclaration(String version, boolean includeEncoding, String standalone) {
    StringBuilder sb = new StringBuilder("<?xml version=").append(quoteChar)
        .append(StringUtil.isEmpty(version) ? "1.0" : version).append(quoteChar);
    if (includeEncoding) {
      sb.append(" encoding=").append(quoteChar).append("UTF-8").append(quoteChar);
    }
    if (!StringUtil.isEmpty(standalone)) {
      sb.append(" standalone=").append(quoteChar).append(standalone).append(quoteChar);
    }
    emit(sb.append("?>").toString());
    if (indent.length() == 0) {
      emit(eol);
    }
  }

  /** Starts an element: rawName as written, else prefix:localName when namespaceId (a prefix) is given. */
  public void startElement(String namespaceId, String localName, String rawName) {
    String name = !StringUtil.isEmpty(rawName) ? rawName
        : StringUtil.isEmpty(namespaceId) ? localName : namespaceId + ":" + localName;
    if (StringUtil.isEmpty(name)) {
      throw new CompressionException(201, "An element needs a name.");
    }
    closeStart();
    if (!open.isEmpty() || hasContent) {
      newLine(open.size());
    }
    emit("<" + name);
    open.push(name);
    startPending = true;
    hasContent = true;
    childEnded = false;
  }

  public void writeAttribute(String name, String value) {
    if (!startPending) {
      throw new CompressionException(202, "An attribute can only be written right after its element's start.");
    }
    emit(" " + name + "=" + quoteChar + escape(value) + quoteChar);
  }

  /** Writes text content of the current element. */
  public void writeText(String text) {
    closeStart();
    emit(escape(text));
  }

  public void endElement() {
    if (open.isEmpty()) {
      throw new CompressionException(203, "There is no element to end.");
    }
    String name = open.pop();
    if (startPending) {
      emit("/>");
      startPending = false;
    } else {
      if (childEnded) {
        newLine(open.size());
      }
      emit("</" + name + ">");
    }
    childEnded = true;
  }

  /** Ends the open elements and closes the output (the stream only when it is to be closed). */
  public void finish() {
    while (!open.isEmpty()) {
      endElement();
    }
    if (target != null) {
      try {
        target.flush();
        if (target != outputStream || closeOutputStream) {
          target.close();
        }
      } catch (IOException e) {
        throw new CompressionException(e, 305, "Can't write the XML: " + e.getMessage());
      }
      target = null;
    }
  }
}
