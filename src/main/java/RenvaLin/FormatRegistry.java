package RenvaLin;

import java.util.Hashtable;

/** The output formats providers register, by name (case-insensitive). */
public final class FormatRegistry {
  private static final Hashtable<String, FormatDescriptor> descriptors = new Hashtable<String, FormatDescriptor>();
  private static final Hashtable<String, String> formats = new Hashtable<String, String>();

  private FormatRegistry() {
  }

  public static synchronized void register(FormatDescriptor descriptor) {
    descriptors.put(descriptor.getName().toLowerCase(), descriptor);
    formats.put(descriptor.getName().toLowerCase(), descriptor.getName());
  }

  public static FormatDescriptor find(String name) {
    return name == null ? null : descriptors.get(name.toLowerCase());
  }

  /** The registered format names, keyed by their lower-case name. */
  public static Hashtable<String, String> getFormats() {
    return formats;
  }
}
