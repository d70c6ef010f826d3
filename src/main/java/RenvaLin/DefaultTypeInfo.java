package RenvaLin;

class DefaultTypeInfo extends AckConfigBase {
	public DefaultTypeInfo() {		
		this.setTypeInfo(26, 1, false);
		this.scale = 3;
	}
	
	
	
}
