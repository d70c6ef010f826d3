package RenvaLin;

import java.util.Enumeration;

/**
 * Tree node to represent the else block.
 */
public class ElseNode implements RenderNode {

	static final NodeName KEYWORD = new NodeName("else", "rsb:" + "else", "api:else", "arc:else");
	private String name = null;

	private XmlElement element;

	/**
	 * Construct a new node and validate it.
	 * 
	 * @param x The XML element.
	 * @throws LocatedException if the else node position is not valid.
	 */
	public ElseNode(XmlElement x) throws LocatedException {
		element = x;
		name = KEYWORD.resolve(element);

		// validate the else position.
		ElementValidator.validate(this.element.getParent());
		if (!(element.getParent().node instanceof IfNode || element.getParent().node instanceof ElseIfNode) && !(element.getParent().node instanceof SelectNode) && !(element.getParent().node instanceof TryNode)) {
			throw new LocatedException(getName(), getName() + " can not be used here.", element);
		}
		else if (x.attributes == null || x.attributes.size() == 0) {
			// Else can't have any attributes
		}
		else {
			throw new LocatedException(getName(), getName() + " should not have any attributes.", element);
		}
	}

	/**
	 * Handle the visit of this element.
	 * 
	 * @param visitor The tree visitor.
	 * @throws ProviderException if a child node fails.
	 */
	@Override
	public void render(RenderContext visitor) throws ProviderException {
		visitor.setLocation(this.element.location);

		visitor.enter(this);

		try {
			for (Enumeration e = this.element.getChildren().elements(); e.hasMoreElements();) {
				XmlElement xe = (XmlElement) e.nextElement();

				// Child elements without a node are skipped.
				RenderNode node = (RenderNode) xe.node;
				if (node != null) {
					node.render(visitor);
				}
			}
		}
		catch (ProviderException ex) {
			visitor.onError(this, ex);
			throw ex;
		}
		finally {
			visitor.exit(this);
		}
	}

	/**
	 * @return the name of this node
	 */
	public String getName() {
		return name;
	}
}
