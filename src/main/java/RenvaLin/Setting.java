package RenvaLin;

abstract class Setting
{
	private SettingState state;
	private long timestamp;
	private final String name;
	private final String label;
	private final CatalogService catalog;
    private String value = "";
    private ValueValidator validator;

	protected Setting(String receiveLabel, String receiveName, CatalogService receiveKatalogService)
	{
		name = receiveName;
		catalog = receiveKatalogService;
		state = SettingState.Idle;
        label = receiveLabel;
	}

	public void setState(SettingState receivedState)
	{
		state = receivedState;
	}

	public synchronized void setTimestamp(long receivedTimestamp)
	{
		timestamp = receivedTimestamp;
	}

    public String getValue()
    {
        return value;
    }

    public boolean hasValue()
    {
        return !StringUtil.isEmpty(value);
    }

    public boolean setValue(String value)
    {
        if(validator != null)
           if (validator.validate(value) == null)           
               return false;            
        this.value = value;
        return true;
    }

    public void setValidator(ValueValidator validator)
    {
        this.validator = validator;
    }

    public ValueValidator getValidator()
    {
        return validator;
    }

	public boolean isRegistered()
	{
		return catalog.contains(name);
	}

	public String getName()
	{
		return name;
	}
}
