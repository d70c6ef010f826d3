/*
 * Declares output operations on top of OutputTarget, each writing one kind of item, such as text,
 * names, markers, key/value pairs, flag arrays, counts, records or raw byte blocks, with the
 * caller supplying positions or marker numbers.
 */
package RenvaLin;

public interface DataWriter extends OutputTarget
{
	void writeText(int pos, String text);

	void writeTyped(String text, int pos, String text2);

	void writeName(int marker, String text);

	void writeMarker(int marker);

	void writeDetail(int marker, String id);

	void writeKeyValue(String key, String id);

	void writeEntry(int marker1, String marker2, String pos);

	void writeFlags(String flag, boolean[] flags);

	void writeRecord(String source, String total, String warning, String stmt, String err, boolean text);

	void writeCount(int nbSource);

	void writeNamedEntry(String marker1, int marker2, String value);

	void writeBlock(int i, long j2, int prot, byte[] data);
}
