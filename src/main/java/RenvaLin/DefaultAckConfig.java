package RenvaLin;

class DefaultAckConfig extends AckConfigBase{
	
	public DefaultAckConfig() {
		super.configure(10, 4, false);
		super.threshold = 3;

	}

}
