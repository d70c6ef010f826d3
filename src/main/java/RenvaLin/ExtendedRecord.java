package RenvaLin;

class ExtendedRecord extends BaseRecord {
	public void setConfig(ConfigRecord config) {
		this.setElement(config, 0);
	}

	public ConfigRecord getConfig() {
		return ConfigRecord.wrap(this.getElement(0));
	}

	public ExtendedRecord() {
		this.setBuffer(this.allocate(24L));
		this.setFlags(192);
	}
}
