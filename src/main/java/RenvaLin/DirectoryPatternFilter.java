/*
 * Accepts only entries of the listed directory that are themselves directories and whose names
 * match the filter pattern, which defaults to "*".
 */
package RenvaLin;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryPatternFilter implements FilenameFilter {
    private String filterPattern = "*";
    
	public DirectoryPatternFilter() {
		super();
	}

	public DirectoryPatternFilter(String pattern) {
		super();
        filterPattern = pattern;
	}

    @Override
    public boolean accept (File dir, String pattern) {
		return new File(dir.getAbsolutePath(), pattern).isDirectory() && 
               StringUtil.matchesPattern(pattern, filterPattern);
    }
}
