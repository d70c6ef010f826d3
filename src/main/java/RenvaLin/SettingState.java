package RenvaLin;

/** Where a setting stands: not in use, being applied, applied, or failed. */
public enum SettingState {
  Idle, Pending, Applied, Failed
}
