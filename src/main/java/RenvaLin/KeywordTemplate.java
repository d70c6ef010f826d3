/*
 * Compiles an XML element into a keyword node: its attributes become KeywordParameters, and its
 * tag name selects a registered output format. At render time, each parameter is evaluated and
 * placed in a fresh scope whose parent is the current context, and the format is rendered with
 * that scope.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Renders the output format registered for the element's tag, passing the
 * element's attributes as parameters.
 *
 */
public class KeywordTemplate implements RenderNode {
	static final NodeName ALIAS_TYPE = new NodeName("alias", null, null, null);
	private String aliasName = null;
	private XmlElement definition;
	protected HashMap<String, KeywordParameter> parameters = new HashMap<String, KeywordParameter>();
	protected String formatName = "";

	public KeywordTemplate(XmlElement xml) throws TemplateException {
		this.definition = xml;
		// In the shown code, the alias name only labels a TemplateException raised while the
		// attributes are parsed.
		aliasName = ALIAS_TYPE.resolve(definition);

		formatName = FormatRegistry.getFormats().get(definition.getName());
		
		try {
			Enumeration<?> atts = xml.attributes.elements();
			while (atts.hasMoreElements()) {
				XmlAttribute att = (XmlAttribute) atts.nextElement();
				String name = att.getName();
				String value = att.getValue();
				parameters.put(name, new KeywordParameter(value, definition));
			}
		} catch (ProviderException e) {
			throw new TemplateException(aliasName, "Unable to parse keyword: " + e.getMessage(), definition);
		}
	}

	@Override
	public void render(RenderContext ac) throws ProviderException {
		ac.setLocation(definition.location);
		// exit runs in finally, so enter and exit stay paired even when rendering fails; errors go
		// to onError before being rethrown.
		ac.enter(this);
		try {
			KeywordTemplate.renderKeyword(this, ac);
		} catch (ProviderException ue) {
			ac.onError(this, ue);
			throw ue;
		} finally {
			ac.exit(this);
		}
	}

	public static void renderKeyword(KeywordTemplate keyword, RenderContext ac) throws ProviderException {
		EntityContext localScope = ac.getContext();
		// Each parameter is evaluated at render time, not at construction, so its value can differ
		// between renders; the caller's context becomes the new scope's parent.
		EntityContext scope = ac.createContext();
		for (Enumeration<?> keys = StringUtil.keys(keyword.parameters); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			KeywordParameter param = keyword.parameters.get(key);
			String value = param.evaluate(ac);
			scope.set(key, value);
		}
		scope.setParent(localScope);
		ac.render(keyword.formatName, scope, null, null, null);
	}
}
