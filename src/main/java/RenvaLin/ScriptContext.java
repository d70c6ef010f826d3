/*
 * A Row that also carries options, an open flag, a current frame, named variables, a parent row,
 * nested properties and expressions keyed by qualified name.
 */
package RenvaLin;

import java.util.Hashtable;

public interface ScriptContext extends Row
{
	void setOptions(ContextOptions options);
	ContextOptions getOptions();

	boolean isOpen();
	void setFrame(QualifiedName frame);
	QualifiedName getFrame();
	void setVariable(String name, VariableValue var);
	VariableValue getVariable(String name);
	Row getParent();
	
	Hashtable<Object,Hashtable<String,Object>> getProperties();
	
	void setValue(QualifiedName name, Expression2 value);
	Expression2 getValue(QualifiedName name);
}
