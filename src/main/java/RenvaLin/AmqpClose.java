/*
 * Record whose field 0 carries an AmqpError; the constructor sets its tag from 24 and uses the
 * LIST8 format code.
 */
package RenvaLin;

class AmqpClose extends BaseRecord {
	public void setError(AmqpError error) {
		this.setField(error, 0);
	}

	public AmqpError getError() {
		return AmqpError.wrap(this.getField(0));
	}

	public AmqpClose() {
		this.setTag(this.toTag(24L));
		this.setFormatCode(LIST8);
	}
}
