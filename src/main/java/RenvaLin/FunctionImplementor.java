package RenvaLin;

import java.util.List;

/**
 * What a window function computes over a window: the value for the window and the function's
 * arguments.
 */
interface FunctionImplementor {
  Evaluator apply(Window window, List<Evaluator> args) throws Exception;
}
