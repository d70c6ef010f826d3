package RenvaLin;

import java.util.Vector;

/**
 * Renders items as a jQuery Mobile HTML page with a list view
 * and a detail page for each item.
 */
public class MobileHtmlRenderer implements PageRenderer {
	// Rendering state
	private StringBuffer body, detailPages, footer;
	private EntityContext request;
	private Operation operation;
	private int itemCount;

	private boolean excludeNonRss;

	/**
	 * Create the renderer instance.
	 */
	public MobileHtmlRenderer() {
		body = new StringBuffer();
		detailPages = new StringBuffer();
		footer = new StringBuffer();
		request = null;
		operation = null;
		itemCount = 1;

		// Set from the ex_non_rss option
		excludeNonRss = false;
	}

	/**
	 * Handle rendering any header information for the page and initialize
	 * any rendering state.
	 */
	@Override
	public void beginPage(RenderContext visitor) throws ConfigException {
		// Check if non-RSS data should be excluded.
		if(NameMapper.isOptionSet("ex_non_rss", visitor.state)) {
			excludeNonRss = true;
		}
		
		// Handle basic configuration
		if(request == null) request = visitor.getParameters();
		String inputName = "";
		if(visitor.state.operationStack.size() > 0) {
			ScriptTemplate ope = (ScriptTemplate) (visitor.state.operationStack.peek());
			if(ope != null) operation = ope.getOperation();
		} else {
			inputName = request.getValue("_opname", false);
			if(inputName != null) operation = (Operation) visitor.state.operations.get(inputName);
		}
		String pageTitle = inputName;
		if(operation != null && !StringUtil.isEmpty(operation.title)) pageTitle = operation.title;
		
		// Build the default page header.
		body.append(pageHeader(pageTitle));
		body.append("<div data-role=\"page\" id=\"items\">\n");
		body.append("  <div data-role=\"header\">\n");
		body.append("    <h1>").append(StringUtil.escapeHtml(pageTitle)).append("</h1>\n");
		body.append("  </div>\n");
		body.append("  <div data-role=\"content\">\n");
		body.append("    <ul data-role=\"listview\" data-filter=\"true\">\n");
		flush(visitor);
	}

	/**
	 * Renders an item into the list view and builds its detail page,
	 * which is kept in a separate buffer.
	 */
	@Override
	public void renderItem(RenderContext visitor, EntityContext context) throws ConfigException {

		// Provide a header for the item
		String itemName = "item" + (itemCount++);
		String itemTitle = joinValues(context.getValues("rss:title", true), "Untitled " + itemName, true);
		body.append("      <li>\n");
		
		// Add the URL link if there is one
		String link = joinValues(context.getValues("rsb:infourl", true));
		if(!StringUtil.isEmpty(link)) {
			body.append("        <h3 class=\"ui-li-heading\"><a href=\"").append(link).append("\" rel=\"external\">").append(itemTitle).append("</a></h3>\n");
		}
		
		// Add the description link + title and then the listview description
		body.append("        <h3 class=\"ui-li-heading\"><a href=\"#").append(itemName).append("\">").append(itemTitle).append("</a></h3>\n");
		String shortDesc = joinValues(context.getValues("phone:shortdesc", true));
		if(!StringUtil.isEmpty(shortDesc)) {
			body.append("        <p class=\"ui-li-desc\">").append(shortDesc).append("</p>\n");
		}
		
		// Close out the list item
		body.append("      </li>\n");
		flush(visitor);
		
		// Build up the details page in a separate buffer so details don't show up until a 
		// user drills down
		detailPages.append("<div data-role=\"page\" id=\"").append(itemName).append("\">\n");
		detailPages.append("  <div data-role=\"header\">\n");
		detailPages.append("    <h1>").append(itemTitle).append("</h1>\n");
		detailPages.append("  </div>\n");
		detailPages.append("  <div data-role=\"content\">\n");
		
		// Write out each field; title and description come first, the others after them.
		Vector names = context.getNames((String) null, false);
		if(names.size() > 0) {
		}
		StringBuffer otherFieldText = new StringBuffer();
		for(int x = 0; x < names.size(); ++x) {
			String key = (String)names.elementAt( x );
			FieldSpec2 fs = NameMapper.toFieldSpec(key);
			if(fs != null && (!excludeNonRss || (fs.prefix != null && fs.prefix.equals("rss")))) {
				if( !fs.name.equals("rss:title") && !fs.name.equals("rss:description"))  {
					otherFieldText.append("<h4>").append(fs.name).append("</h4>\n");
				}
				StringBuffer b = otherFieldText;
				if( fs.name.equals("rss:title") || fs.name.equals("rss:description") )  {
					b = detailPages;
					b.append("<h4>").append(fs.name).append("</h4>\n");
				}
				
				// URL values that we might recognize are handled as links for convenience.
				// For everything else we can just write out the content.
				String value = joinValues(context.getValues(key, true));
				if(value.toLowerCase().startsWith("http://") || value.toLowerCase().startsWith("https://")) {
					b.append("<a href=\"")
						.append(value)
						.append("\" rel=\"external\">")
						.append(value)
						.append("</a>");
				} else {
					b.append(value).append("\n");
				}				
			}
		}
		detailPages.append(otherFieldText);
		detailPages.append("  </div>\n");
		detailPages.append("</div>\n");
	}

	/**
	 * Closes the list page, then writes the detail pages of the items and the page footer.
	 */
	@Override
	public void onFinish(RenderContext visitor) throws ConfigException {
		body.append("    </ul>\n");
		body.append("  </div>\n");
		body.append("</div>\n");
		body.append(detailPages);
		body.append(footer);
		body.append(pageFooter());
		flush(visitor);
	}

	public static String pageHeader(String title) {
		StringBuffer buf = new StringBuffer();
		buf.append("<!DOCTYPE html>\n");
		buf.append("<html>\n");
		buf.append("  <head>\n");
		buf.append("    <title>").append(StringUtil.escapeHtml(title)).append("</title>\n");
		buf.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />\n");
		buf.append("    <link rel=\"stylesheet\" href=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.css\" />\n");
		buf.append("    <script src=\"http://code.jquery.com/jquery-1.4.4.min.js\"></script>\n");
		buf.append("    <script language=javascript>\n");
		buf.append("      $(document).bind(\"mobileinit\",function(){$.mobile.ajaxFormsEnabled=false;});\n");
		buf.append("    </script>\n");
		buf.append("    <script src=\"http://code.jquery.com/mobile/1.0a2/jquery.mobile-1.0a2.min.js\"></script>\n");
		buf.append("  </head>\n");
		buf.append("<body>\n");
		return buf.toString();
	}

	public static String pageFooter() {
		return "</body>\n</html>";
	}

	/**
	 * Create a field and label. The field can be an input field, password, or multiline text.
	 * Or if it has a value list it can be a select. The link text is shown in a paragraph
	 * below the field.
	 */
	public static String formField(String Name, String ID, String type, String value, String link, Vector values) {
		
		if(type == null) type = "";
		if(value == null) value = "";
		if(link == null) link = "";
		
		// Start with a label inside a fieldcontain div.
		StringBuffer buf = new StringBuffer();
		buf.append("    <div data-role=\"fieldcontain\">\n");
		buf.append("      <label for=\"").append(ID).append("\">").append(StringUtil.escapeHtml(Name)).append(":</label>\n");
	
		// Include the value list if it is present.
		int x;
		if(values != null && values.size() > 0) {
			buf.append("    <select name=\"").append(Name).append("\" id=\"").append(ID).append("\">\n");
			for(x = 0; x < values.size(); ++x) {
				buf.append("      <option value=\"").append(values.get(x)).append("\"");
				if(value.equals(values.get(x))) buf.append(" selected=\"true\"");
				buf.append(">").append(StringUtil.escapeHtml((String) values.get(x))).append("</option>\n");
			}
			buf.append("    </select>\n");
		} else {
			// Do some basic format detection or password protection, multi-line, etc.
			// For anything else it is an input field.
			if(Name.toLowerCase().indexOf("password") >= 0) type = "password";
			if(type.toLowerCase().equals("multiline") || type.toLowerCase().equals("multi-line")) {
					buf.append("      <textarea cols=\"40\" rows=\"8\" name=\"").append(Name).append("\" id=\"").append(ID).append("\">");		
					buf.append(value);
					buf.append("</textarea>\n");
			} else {
				buf.append("<input type=\"").append(type);
				buf.append("\" name=\"").append(Name);
				buf.append("\" id=\"").append(ID);
				buf.append("\" value=\"").append(value).append("\" />\n");
			}
		}
		
		// Show the link text below the field.
		buf.append("<p>").append(StringUtil.escapeHtml(link)).append("</p>\n");
		
		// And finally the closing div;
		buf.append("    </div>\n");
		return buf.toString();
	}

	/**
	 * Write the HTML rendered so far to the response, if there is one,
	 * and clear the body buffer.
	 */
	private void flush(RenderContext visitor) throws ConfigException {
		try {
			byte[] data = Encoding.toBytes(body.toString());
			if(visitor.outputStream != null) {
				visitor.outputStream.write(data);
				visitor.outputStream.flush();
			}
			body = new StringBuffer();
		} catch(Exception e) {
			throw new ConfigException(
					"rsb:iphone_repsonse", 
					"Unable to write Phone HTML to the response."
					+ "The write failed because of the following error." + ExceptionUtils.describe(e));
		}
	}
	
	/**
	 * Join the values of a field, separated by line breaks, optionally escaping them.
	 */
	private static String joinValues(Vector set) {
		return joinValues(set, "", true);
	}
	private static String joinValues(Vector set, String fallback, boolean escape) {
		String out = fallback;
		if(set != null) {
			if(set.size() == 1) {
				if(set.elementAt(0) != null) out = escape ? StringUtil.escapeHtml((String)set.elementAt(0)) : (String) set.elementAt(0);
			} else {
				for(int x = 0; x < set.size(); ++x) {
					if(x != 0) out += "<br/>";
					out += escape ? StringUtil.escapeHtml((String)set.elementAt(x)) : (String) set.elementAt(x);
				}
			}
		}
		return out;
	}
}
