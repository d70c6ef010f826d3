package RenvaLin;

/**
 * Resources bundled with the driver.
 */
final class SystemResources {
  /**
   * The connection contexts whose JSON definitions are bundled as
   * /resources/&lt;name without its first character&gt;.json (sys_connection_hierarchy).
   * This driver bundles none.
   */
  public static final String[] CONTEXT_NAMES = new String[0];

  private SystemResources() {
  }
}
