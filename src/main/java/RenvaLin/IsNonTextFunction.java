package RenvaLin;

class IsNonTextFunction extends ContextFreeFunction 
{ 
	@Override
	public int getMinArgs() 
	{
		return 1;
	}
	  
	@Override
	public int getMaxArgs() 
	{
		return 1;
	}
  
	@Override
	public Object evaluate(Object[] args, boolean recalculate) 
	{
		return new Boolean(!(args[0] instanceof String));
	}
  
	@Override
	public String getName() 
	{
		return "ISNONTEXT";
	}
}
