package RenvaLin;

/**
 * A window of rows of a window function: how many windows it reaches back over (itself and those
 * it overlaps) and the window at a depth (0 itself), null past the last.
 */
interface Window {
  int depth();

  Window getWindow(int index);
}
