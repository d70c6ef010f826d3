package RenvaLin;

import java.util.Vector;

/** Reads the header lines of a message ("Name: value", continued lines folded in) into a list of "Name: value" strings. */
public class HeaderParser {
	public static void parse(Vector out, String text) {
		if (text == null)
			return;
		String[] lines = text.replace("\r\n", "\n").split("\n");
		for (String line : lines) {
			if (line.length() == 0)
				break;
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && out.size() > 0) {
				out.set(out.size() - 1, out.get(out.size() - 1) + " " + line.trim());
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0)
				throw new CompressionException(210, "Invalid header line '" + line + "'.");
			out.add(line.substring(0, colon).trim() + ": " + line.substring(colon + 1).trim());
		}
	}
}
