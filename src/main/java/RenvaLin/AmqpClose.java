package RenvaLin;

class AmqpClose extends BaseRecord {
	public void setConfig(AmqpError config) {
		this.setField(config, 0);
	}

	public AmqpError getConfig() {
		return AmqpError.wrap(this.getField(0));
	}

	public AmqpClose() {
		this.setTag(this.toTag(24L));
		this.setFlags(192);
	}
}
