package RenvaLin;

class ExtendedRecord extends BaseRecord {
	public void setConfig(ConfigRecord config) {
		this.setField(config, 0);
	}

	public ConfigRecord getConfig() {
		return ConfigRecord.wrap(this.getField(0));
	}

	public ExtendedRecord() {
		this.setTag(this.toTag(24L));
		this.setFlags(192);
	}
}
