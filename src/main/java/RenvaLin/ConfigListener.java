package RenvaLin;

/**
 * Receives the events a ConfigFacade passes on: calculation errors and other status (notifyStatus),
 * and notices such as a call of a function the engine does not know (notify; results go back in
 * parameters).
 */
interface ConfigListener
{
  void notifyStatus(int kind, String message);

  void notify(String name, String description, String[] parameters);
}
