/*
 * Decodes LZMA data from input port 0 to output port 0. The streams are captured when the ports
 * are assigned, so both setInputPort and setOutputPort must run before execute.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LzmaDecoderTask extends StreamTask {

	private InputStream input;

	private OutputStream output;

	private byte[] header;

	public LzmaDecoderTask() {
		super(0x30101);
	}

	@Override
	public void execute() throws CompressionException {
		getOutput(0).open();

		// The length of input 0 is passed to decode as the expected data size.
		long len = getInput(0).getLength();

		try {
			LzmaStreamDecoder io = new LzmaStreamDecoder();
			// A null or empty header leaves the decoder's properties at their defaults.
			if (header != null && header.length > 0)
				io.setProperties(header);
			io.decode(input, output, len);
		} catch (IOException e) {
			// IOException is wrapped so callers see only CompressionException.
			throw new CompressionException(e);
		}
	}

	@Override
	public void setHeader(byte[] header) {
		this.header = header;
	}

	@Override
	public void setInputPort(int index, TaskInput value) throws CompressionException {
		super.setInputPort(index, value);
		input = value.getInputStream();

	}

	@Override
	public void setOutputPort(int index, TaskOutput value) throws CompressionException {
		super.setOutputPort(index, value);

		output = value.getOutputStream();

	}

}
