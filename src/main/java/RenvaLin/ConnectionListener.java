package RenvaLin;

/** Hears a provider connection open and close (the event "open" or "close"). */
interface ConnectionListener {
  void connectionEvent(ProviderConnection connection, String event);
}
