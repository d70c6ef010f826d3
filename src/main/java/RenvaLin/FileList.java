package RenvaLin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * The entries of a storage folder. With filters (from IncludeFiles and ExcludeFiles) it only
 * keeps the files that match an include item and no exclude item; folders are always kept.
 */
public class FileList extends ArrayList<FileEntry2> {
  private final ArrayList<DateFilter> includes;
  private final ArrayList<DateFilter> excludes;
  private final boolean filtered;

  public FileList() {
    this(null, null, false);
  }

  public FileList(ArrayList<DateFilter> includes, ArrayList<DateFilter> excludes, boolean filtered) {
    this.includes = includes == null ? new ArrayList<DateFilter>() : includes;
    this.excludes = excludes == null ? new ArrayList<DateFilter>() : excludes;
    this.filtered = filtered;
  }

  @Override
  public boolean add(FileEntry2 entry) {
    if (entry == null || !accepts(entry)) {
      return false;
    }
    return super.add(entry);
  }

  @Override
  public boolean addAll(Collection<? extends FileEntry2> entries) {
    boolean changed = false;
    for (FileEntry2 e : entries) {
      changed |= add(e);
    }
    return changed;
  }

  /** Whether the entry passes the filters of the list. */
  public boolean accepts(FileEntry2 entry) {
    if (!filtered || entry.isDirectory()) {
      return true;
    }
    boolean anyNamePattern = false;
    boolean nameMatched = false;
    for (DateFilter f : includes) {
      if (f.isDateFilter) {
        if (!f.accepts(entry)) {
          return false;
        }
      } else {
        anyNamePattern = true;
        nameMatched |= f.accepts(entry);
      }
    }
    if (anyNamePattern && !nameMatched) {
      return false;
    }
    for (DateFilter f : excludes) {
      if (f.accepts(entry)) {
        return false;
      }
    }
    return true;
  }

  /** Matches a name against a pattern with * and ? wildcards, ignoring case. */
  public static boolean matchesPattern(String name, String pattern) {
    if (pattern == null || pattern.length() == 0 || "*".equals(pattern)) {
      return true;
    }
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '*') {
        re.append(".*");
      } else if (c == '?') {
        re.append('.');
      } else {
        re.append(Pattern.quote(String.valueOf(c)));
      }
    }
    return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name == null ? "" : name).matches();
  }
}
