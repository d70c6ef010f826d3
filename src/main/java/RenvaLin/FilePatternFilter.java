package RenvaLin;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files (not the folders) of a folder whose names match a pattern with * and ? wildcards. */
class FilePatternFilter implements FilenameFilter {
    private String filterPattern = "*";

    public FilePatternFilter(String pattern) {
        filterPattern = StringUtil.isEmpty(pattern) ? "*" : pattern;
    }

    @Override
    public boolean accept(File dir, String name) {
        return new File(dir.getAbsolutePath(), name).isFile() && StringUtil.matchesPattern(name, filterPattern);
    }
}
