/*
 * Turns a byte count given as text into a readable size with binary units, using the largest of
 * GB, MB or KB the value reaches, and otherwise whole bytes.
 */
package RenvaLin;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileSizeFormatter extends AbstractFunction implements Function {
	@Override
	public String evaluate(String path, String[] args)
			throws ProviderException {
		String sizeString = "";
		try {
			double size = Double.parseDouble(path);
			// Thresholds are powers of 1024, so 1572864 is at least 1048576 but below 1073741824
			// and prints as 1.5 MB.
			if (size >= 1.073741824E9D) {
				NumberFormat f = new DecimalFormat("##.##");
				sizeString = f.format(size / 1.073741824E9D) + " GB";
			} else if (size >= 1048576.0D) {
				NumberFormat f = new DecimalFormat("##.##");
				sizeString = f.format(size / 1048576.0D) + " MB";
			} else if (size >= 1024.0D) {
				NumberFormat f = new DecimalFormat("##.##");
				sizeString = f.format(size / 1024.0D) + " KB";
			} else {
				NumberFormat f = new DecimalFormat("##");
				sizeString = f.format(size) + " Bytes";
			}
		} catch (Exception e) {
			// Any failure, such as non-numeric text, is reported as a ProviderException tagged
			// GetFileSize.
			throw new ProviderException("GetFileSize", e.getMessage());
		}
		return sizeString;
	}
}
