/*
 * Streams encoded output to the caller through read, steered by the state field. State 0 writes a
 * two-byte header, allocates a PpmdModel, moves to state 3 and encodes; state 3 keeps encoding,
 * and both switch to state 2 once encode returns 1. State 1 runs one final encode, first writing
 * the header and creating the model if they are still missing, then moves to state 2, which only
 * drains buffered bytes through copyOutput. Each call returns the number of bytes copied into
 * data.
 */
package RenvaLin;

class PpmdEncoder extends CompressorBase {
	
	private PpmdModel model;
	private boolean headerWritten = false;
	private int order = 16;
	private int memorySize = 64;

	public PpmdEncoder(int modelOrder, int memSize) {
		order = modelOrder;
		memorySize = memSize;
		writer = new BitWriter();
		state = 0;
		byteCount = 0;
		outBuffer = new byte[65535];
		outStart = 0;
		outEnd = 0;
		resetStatus();
	}

	@Override
	public int read(byte[] data, int offset, int length) throws CompressionException {
		try {
			switch(state) {
			case 3:	// Header already written
				headerWritten = true;
				PpmdModel.ByteModel bitModel = (new PpmdModel()).new ByteModel(this);
				int status = model.encode(bitModel, writer);
				int bytesUsed = copyOutput(data, offset, length);
				if (status == 1)
					state = 2;
				return bytesUsed;
			case 0:	// First time compressing
				// Packs order-1 into the low four bits and memorySize-1 above them; with order 16
				// and memorySize 64 this gives 15 | 1008 = 1023, which is written as byte 0xFF and
				// then byte 0x03.
				int Header = (order - 1) | ((memorySize - 1) << 4);
				// The mask drops everything above 16 bits, so memorySize-1 has to fit in twelve
				// bits and order-1 in four.
				Header &= 0xFFFF;
				writer.writeBits(Header & 0xFF, 8);	// Header byte 1
				writer.writeBits(Header >>> 8 & 0xFF, 8);	// Header byte 2
				model = new PpmdModel(order, memorySize);
				if (!model.allocate(0))
					throw new CompressionException(153, "Memory allocation for PPMd failed!");
				state = 3; // Next state
				headerWritten = true;
				bitModel = (new PpmdModel()).new ByteModel(this);	// New byte model
				status = model.encode(bitModel, writer);
				bytesUsed = copyOutput(data, offset, length);
				if (status == 1)
					state = 2;
				return bytesUsed;
			case 1:
				if (!headerWritten) {
					Header = (order - 1) | ((memorySize - 1) << 4);
					Header &= 0xFFFF;
					writer.writeBits(Header & 0xFF, 8);	// Header byte 1
					writer.writeBits(Header >>> 8 & 0xFF, 8);	// Header byte 2
				}
				if (model == null) {
					model = new PpmdModel(order, memorySize);
					if (!model.allocate(0))
						throw new CompressionException(153, "Memory allocation for PPMd failed!");
				}
				bitModel = (new PpmdModel()).new ByteModel();	// New byte model
				model.encode(bitModel, writer);
				bytesUsed = copyOutput(data, offset, length);
				state = 2;
				headerWritten = false;
				return bytesUsed;
			case 2:
				return copyOutput(data, offset, length);
			}
			
		} catch (Exception e) {
			// Any exception raised inside the switch reaches the caller as error code 101.
			throw new CompressionException(101, "Error encoding data.");
		}
		
		return 0;
	}
}
