/*
 * Builds an Atom feed as XML text in a StringBuffer and streams it out piece by piece. beginPage
 * records the feed parameters and the current operation. The first renderItem, or onFinish when
 * there are no items, writes the XML declaration and the root feed start tag with its namespace
 * declarations. Each item is then rendered through ElementWriter2 and flushed, and onFinish
 * appends the closing tag. The prefixes table maps each declared prefix to its full xmlns
 * declaration and is shared by header and item rendering, so a prefix already present is not
 * declared again.
 */
package RenvaLin;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes entities as an Atom feed.
 */
public class AtomFeedWriter implements PageRenderer {
    /**
     * Holds XML not yet written; flushBuffer swaps in a fresh buffer after a successful write, so
     * each flush sends only text added since the previous one.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Ensures the header is emitted once, either by the first renderItem or by onFinish.
     */
    private boolean headerWritten = false;

    /**
     * Feed-level parameters, taken from context.getParameters() by beginPage or writeHeader only
     * while still null, so the first value obtained is kept.
     */
    private EntityContext feedInfo = null;

    /**
     * When null, flushBuffer falls back to the render context's stream; if both are null the
     * encoded text is dropped when the buffer is reset.
     */
    public OutputStream output = null;
    public boolean autoFlush = true;
    private PrefixBuilder prefixBuilder = new PrefixBuilder();
    /**
     * Prefix to declaration string, e.g. "dc" to its xmlns:dc attribute; passed to every
     * ElementWriter2 so elements use the prefixes declared on the root.
     */
    private Hashtable prefixes = new Hashtable();
    private Operation operation = null;

    /**
     * Every namespace attribute must be appended before the ">" that closes the root start tag, so
     * registration and appending happen first and element content comes only after it.
     */
    private void writeHeader(RenderContext context, EntityContext feedContext) {
        headerWritten = true;

        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");

        buffer.append("xmlns:rsb=\"http://www.feedserver.example/ns?Ops/v2/\" ");
        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
        // Registering the built-in prefixes here makes the later mapping and name loops skip them
        // instead of declaring them a second time.
        prefixes.put("rsb", "xmlns:rsb=\"http://www.feedserver.example/ns?Ops/v2/\"");

        buffer.append("xmlns:x=\"http://www.feedserver.example/ns?Ops/v2/anonymous/\" ");
        prefixes.put("x", "xmlns:x=\"http://www.feedserver.example/ns?Ops/v2/anonymous/\"");

        prefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
        if (context != null) {
            if (feedInfo == null) {
                feedInfo = context.getParameters();
            }
        }

        if (feedInfo != null) {
            // Set on feedInfo before it is rendered, so the generator value becomes part of the
            // feed element produced below.
            feedInfo.set("rss:generator", StringUtil.escapeXml("FeedServer - http://www.feedserver.example"));
            HashMap attrs = feedInfo.getMappings();
            // For each mapping, PrefixBuilder.add fills its declaration field, which is appended
            // only when the prefix is not yet registered.
            for (Enumeration e = StringUtil.keys(attrs); e.hasMoreElements(); ) {
                String prefix = (String) e.nextElement();
                String namespaceUri = (String) attrs.get(prefix);
                prefixBuilder.add(prefix, namespaceUri);
                if (prefixes.get(prefix) == null) {
                    prefixes.put(prefix, prefixBuilder.declaration);
                    buffer.append(" " + prefixBuilder.declaration);
                }
            }
            declareNamespaces(feedInfo);
        }

        if (feedContext != null) {
            // feedContext is the first item's entity context, or null when called from onFinish,
            // so prefixes used by the first entry also land on the root element.
            declareNamespaces(feedContext);
        }

        // Closes the root start tag; only prefixes registered before this point can appear as
        // attributes of feed.
        buffer.append(">");

        if (operation != null) {
            buffer.append(operation.toXml());
        }

        if (feedInfo != null) {
            // The true flag marks the feed-level element, as opposed to the false used for items
            // in renderItem.
            ElementWriter2 elem = new ElementWriter2(prefixes, true, feedInfo);
            elem.namespaceAware = true;
            elem.emptyElement = false;
            buffer.append(elem.render());
        } else {
            buffer.append("<generator uri=\"http://www.feedserver.example\" version=\"v2\">"
                    + StringUtil.escapeXml("FeedServer - http://www.feedserver.example")
                    + "</generator>");
        }
    }

    /**
     * Scans attribute names: the text before the first colon is the prefix. An unregistered prefix
     * is declared with its context namespace, or with the anonymous namespace when the context has
     * none. For example, "geo:lat" without a URI yields xmlns:geo bound to the anonymous URI.
     */
    private void declareNamespaces(EntityContext feedContext) {
        Vector names = feedContext.getNames((String) null, false);
        for (int i = 0; i < names.size(); i++) {
            String attName = (String) names.elementAt(i);
            String prefix = null;
            String namespaceUri = null;
            int colon = 0;
            if ((colon = attName.indexOf(':')) != -1) {
                prefix = attName.substring(0, colon);
                // Names such as "rss:generator" get no declaration of their own.
                if (prefix.equals("rss")) {
                    continue;
                }

                if (prefixes.get(prefix) == null) {
                    namespaceUri = feedContext.namespaceUri(prefix);

                    if (namespaceUri == null) {
                        prefixes.put(prefix, "xmlns:" + prefix + "=\""
                                + "http://www.feedserver.example/ns?Ops/v2/anonymous/" + "\"");
                        buffer.append(" xmlns:" + prefix + "=\""
                                + "http://www.feedserver.example/ns?Ops/v2/anonymous/" + "\"");
                    } else {
                        prefixBuilder.add(prefix, namespaceUri);
                        prefixes.put(prefix, prefixBuilder.declaration);
                        buffer.append(" " + prefixBuilder.declaration);
                    }
                }
            } else {
                // Names without a colon are bound to the x prefix, so x must be registered.
                if (prefixes.get("x") == null) {
                    prefixes.put("x", "xmlns:x=\"http://www.feedserver.example/ns?Ops/v2/anonymous/\"");
                    buffer.append(" xmlns:x=\"http://www.feedserver.example/ns?Ops/v2/anonymous/\"");
                }
            }
        }
    }

    @Override
    public void renderItem(RenderContext context, EntityContext entityContext)
            throws ProviderException {
        if (!headerWritten) {
            // Passing this item's context lets its prefixes be declared on the root element before
            // the item itself is rendered.
            writeHeader(context, entityContext);
            headerWritten = true;
        }

        ElementWriter2 elem = new ElementWriter2(prefixes, false, entityContext);
        elem.namespaceAware = true;
        buffer.append(elem.render());
        // Flushing after every item sends each entry as soon as it is built, rather than holding
        // the whole feed in memory.
        flushBuffer(context);
    }


    /**
     * Closes the feed (writing its header first when no entry was written).
     */
    @Override
    public void onFinish(RenderContext context) throws ProviderException {
        // An empty feed still gets a complete header, so the output is a well-formed feed element.
        if (!headerWritten) {
            writeHeader(context, null);
        }
        buffer.append("</feed>");
        flushBuffer(context);
    }

    private void flushBuffer(RenderContext context) throws ProviderException {
        try {
            byte[] data = null;
            OutputStream outputStream = output;
            // The whole pending buffer is encoded at once; on failure the buffer is not reset, and
            // any exception is rewrapped as a ProviderException with its description.
            data = Encoding.toBytes(buffer.toString());

            // If no output stream was explicitly set on this writer, check if
            // the request has an output stream.
            if (outputStream == null && context.outputStream != null) {
                outputStream = context.outputStream;
            }

            if (outputStream != null) {
                outputStream.write(data);
                outputStream.flush();
            }
            // Reset only after the write succeeds, so text that was written is never repeated.
            buffer = new StringBuffer();
        } catch (Exception e) {
            throw new ProviderException("rsb:atom_repsonse",
                    "Unable to write an ATOM feed to the response stream."
                            + "The write failed because of the following error." + ExceptionUtils.describe(e));
        }
    }

    @Override
    public void beginPage(RenderContext context) throws ProviderException {
        if (feedInfo == null) {
            feedInfo = context.getParameters();
        }
        // The operation comes from the top of the operation stack when that stack is non-empty;
        // otherwise it is looked up by the "_opname" parameter in the state's operations table.
        if (context.state.operationStack.size() > 0) {
            ScriptTemplate operationStackEntry = (ScriptTemplate) context.state.operationStack.peek();
            if (operationStackEntry != null) {
                operation = operationStackEntry.getOperation();
            }
        } else {
            String operationName = feedInfo.getValue("_opname", false);
            if (operationName != null) {
                operation = (Operation) context.state.operations.get(operationName);
            }
        }
    }
}
