package RenvaLin;

import java.util.Vector;

/** Writes the detail lines of a key (String[] {name, value} pairs collected by PgpKey.collectDetails). */
class KeyPrinter {
    public static void print(BufferList out, Vector details, boolean forPrinting) {
        for (int i = 0; i < details.size(); i++) {
            String[] d = (String[]) details.get(i);
            if (forPrinting) {
                out.append("  ");
                out.append(d[0]);
                out.append(": ");
                out.append(d[1]);
                out.append("\r\n");
            } else {
                out.append(d[0]);
                out.append("=");
                out.append(d[1]);
                out.append(";");
            }
        }
    }
}
