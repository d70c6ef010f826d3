package RenvaLin;

/** The context scripts and loaded operations run in: the classes they may load by name. */
public class RenderContext {
  private final ClassRegistry classRegistry;

  public RenderContext(ClassRegistry classRegistry) {
    this.classRegistry = classRegistry;
  }

  public ClassRegistry getClassRegistry() {
    return classRegistry;
  }
}
