/*
 * Holds sixteen fixed byte sequences as static arrays. The arrays are plain public fields, so
 * every caller shares one instance of each, and callers must treat the contents as read-only.
 */
package RenvaLin;

class ByteTagTables
{
	public static final byte[] primaryTagSet = new byte[] {
		2, 8, 9, 10, 11, 1, 3
	};

	public static final byte[] secondaryTagSet = new byte[] {
		8, 9, 10, 2, 11
	};


	public static final byte[] tertiaryTagSet = new byte[] {
		1, 16, 17, 19, 22
	};

	public static final byte[] quaternaryTagSet = new byte[] {
		1, 17, 19
	};

	public static final byte[] quinaryTagSet = new byte[] {
		3, 2, 9, 8, 7, 4, 10, 1
	};

	public static final byte[] senaryTagSet = new byte[] {
		2, 9, 8, 7
	};

	public static final byte[] septenaryTagSet = new byte[] {
		1, 2, 3, 0
	};

	/**
	 * Values above 127 need the (byte) cast to compile; Java stores them as negative bytes, so
	 * 0x86 reads back as -122.
	 */
	public static final byte[] octonaryTagSet = new byte[] {
		(byte)0x2A, (byte)0x86, (byte)0x48, (byte)0xCE, (byte)0x3D, 3, 1, 7
	};

	public static final byte[] nonaryTagSet = new byte[] {
		(byte)0x2B, (byte)0x81, 4, 0, 34
	};

	public static final byte[] denaryTagSet = new byte[] {
		(byte)0x2B, (byte)0x81, 4, 0, 35
	};

	public static final byte[] undenaryTagSet = new byte[] {
		(byte)0x2B, (byte)0x81, 4, 0, 10
	};

	/**
	 * Line breaks inside an initializer carry no meaning; this is one flat sequence of nine bytes.
	 */
	public static final byte[] duodenaryTagSet = new byte[] {
		(byte)0x2B, 6, 1, 4,
		1, (byte)0xDA, 71,
		15, 1
	};

	public static final byte[] tredenaryTagSet = new byte[] {
		(byte)0x2B, 6, 1, 4, 1,
		(byte)0x97, 85, 1, 5, 1
	};

	/**
	 * The three arrays from here differ only in their last byte: 7, 11 and 13.
	 */
	public static final byte[] quattuordenaryTagSet = new byte[] {
		(byte)0x2B, 36, 3, 3,
		2, 8, 1, 1,
		7
	};

	public static final byte[] quindenaryTagSet = new byte[] {
		(byte)0x2B, 36, 3, 3,
		2, 8, 1, 1,
		11
	};

	public static final byte[] sexdenaryTagSet = new byte[] {
		(byte)0x2B, 36, 3, 3,
		2, 8, 1, 1,
		13
	};
}
