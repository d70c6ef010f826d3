package RenvaLin;

/** A script compiled to a class, loaded by name and bound to the context it renders in. */
public interface CompiledScript {
  void setTemplate(RenderContext context) throws Exception;

  /** The script this compiled script renders as, when it has one. */
  ScriptTemplate getTemplate();
}
