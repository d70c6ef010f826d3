package RenvaLin;

import java.util.Enumeration;

/**
 * Handles a catch element: runs its child activities when the pending error matches the code filter.
 */
public class CatchActivity implements RenderNode
{
	// Element types handled by this parser
	static final NodeName	CATCH_TYPE	= new NodeName("catch", "rsb:catch", "api:catch", "arc:catch");

	// Instance variables
	private String			name				= null;
	private KeywordParameter	codeFilter;						// A simple evaluator used to filter on a typed code
	private boolean			matched				= false;	// Identifies this block was matched the error code
	private String			errorCode;							// A cache of the error code of the current exception
	private EntityContext	errorRecord;						// A record containing the error data for this instance
	private String			errorRecordName		= null;		// The name of the error record
	private ProviderException pendingError;						// During processing, the error that must be processed

	// The element this activity was created from
	private XmlElement		element;

	/**
	 * Constructor
	 */
	public CatchActivity(XmlElement el) throws LocatedException
	{
		element = el;
		name = CATCH_TYPE.resolve(el);
		matched = false;
		// Check the parent to verify where this is allowed
		ElementValidator.validate(element.getParent());
		// Only try, call, script and template parents may hold a catch; any other parent is
		// rejected when the activity is built.
		if (!(TryNode.TYPE.matches(element.getParent().getName()) || CallElement.TYPE.matches(element.getParent().getName()) || ScriptActivity.TYPE.matches(element.getParent().getName()) || ScriptTemplate.TYPE
				.matches(element.getParent().getName())))
			throw new LocatedException(this.getName(), this.getName() + " is not allowed as a child of "
					+ element.getParent().getName() + ".", element);
		// Set the evaluators filter
		int attributes = 0;
		// With no code attribute, the filter defaults to "*".
		codeFilter = new KeywordParameter("*", element);
		// Any attribute other than code is rejected; if code appears more than once, the last
		// value wins.
		for (Enumeration enumeration = element.attributes.elements(); enumeration.hasMoreElements();)
		{
			XmlAttribute attr = (XmlAttribute) enumeration.nextElement();
			String label = attr.getName();
			String value = attr.getValue();
			if (label.equals("code"))
			{
				attributes++;
				codeFilter = new KeywordParameter(value, element);
			}
			else
				throw new LocatedException(this.getName(), "Unknown attribute " + label + ".", element);
		}
	}

	public boolean isMatched()
	{
		return matched;
	}

	/**
	 * Perform the activity
	 * 
	 * @param cntxt The render context.
	 */
	@Override
	public void render(RenderContext cntxt) throws ProviderException
	{
		cntxt.setLocation(element.location);
		cntxt.enter(this);
		try
		{
			// If no error is pending, carry on
			if (pendingError == null)
				return;
			// Check the filter
			this.matched = handleError(this, pendingError, cntxt);
			// If matched then process the child activities
			if (matched)
			{
				// The error record pushed by handleError must be popped even if a child fails, so
				// cleanup runs in finally.
				try
				{
					// Execute the child activities
					for (Enumeration enumeration = element.getChildren().elements(); enumeration.hasMoreElements();)
					{
						XmlElement child = (XmlElement) enumeration.nextElement();
						RenderNode kql = (RenderNode) child.node;
						if (kql != null)
							kql.render(cntxt);
					}
				}
				finally
				{
					cleanupError(this, cntxt);
				}
			}
		}
		catch (ProviderException e)
		{
			// The error is reported to the context and then rethrown, so the caller still sees it.
			cntxt.onError(this, e);
			throw e;
		}
		finally
		{
			// close the event scope
			cntxt.exit(this);
		}
	}

	/**
	 * Shared function for handling errors.
	 * 
	 * @param activity
	 *            The target that will receive the error record.
	 * @throws ProviderException
	 */
	public static boolean handleError(CatchActivity activity, ProviderException ex, RenderContext cntxt)
			throws ProviderException
	{
		if (ex == null)
			return false;
		// Only evaluate the error code again if the filter is dynamic or it has not been retrieved yet
		if (activity.codeFilter.isDynamic() || activity.errorCode == null)
			activity.errorCode = activity.codeFilter.evaluate(cntxt);
		// The filter is matched against the exception's name, not its message.
		if (StringUtil.matchesPattern(ex.getName(), activity.errorCode))
		{
			// Retrieve the exception message
			String exceptionMessage = ex.getMessage();
			// Without a message, the stack trace fills both _description and _message.
			if (exceptionMessage == null)
				exceptionMessage = StringUtil.toStackTrace(ex);
			// Extract detailed information
			String stack = StringUtil.toStackTrace(ex);
			Throwable cause = ex;
			// Each nested cause adds its message and trace. For example, an error whose cause has
			// its own cause yields two InnerException sections.
			while (cause.getCause() != null)
			{
				cause = cause.getCause();
				stack += System.getProperty("line.separator");
				stack += "InnerException: " + cause.getMessage() + System.getProperty("line.separator");
				stack += StringUtil.toStackTrace(cause);
			}
			// Load the error record
			EntityContext item = cntxt.getContext();
			// The record is looked up once per activity and then reused, so a later error
			// overwrites its fields.
			if (activity.errorRecord == null || activity.errorRecordName == null)
			{
				activity.errorRecordName = cntxt.qualifyName("_error");
				activity.errorRecord = cntxt.getItem(activity.errorRecordName);
			}
			// Load values from exception
			activity.errorRecord.set("_description", exceptionMessage);
			activity.errorRecord.set("_message", exceptionMessage);
			activity.errorRecord.set("_code", ex.getName());
			activity.errorRecord.set("_details", ex.getFullMessage());
			activity.errorRecord.set("_stacktrace", stack);
			// The record is linked to the item that was current before the push.
			activity.errorRecord.setParent(item);
			// Push context
			cntxt.pushItem(activity.errorRecord);
			// Set the match
			return true;
		}
		return false;
	}

	/**
	 * Shared function for cleaning up errors.
	 * 
	 * @throws ProviderException
	 */
	public static void cleanupError(CatchActivity activity, RenderContext cntxt) throws ProviderException
	{
		// Pop scope
		cntxt.popItem();
		// Cleanup
		activity.errorRecord.setName((String) null);
		// Clearing the shared record leaves no fields from this error for the next match.
		activity.errorRecord.clear();
	}

	/**
	 * Sets the pending error.
	 * 
	 * @param e
	 *            The pending error.
	 */
	public void setPendingError(ProviderException e)
	{
		// Resetting matched here means isMatched reports only on the error set last.
		matched = false;
		pendingError = e;
	}

	public String getName()
	{
		return name;
	}
}
