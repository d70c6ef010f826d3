package RenvaLin;

import java.math.RoundingMode;

/**
 * TRUNC(number, [digits]): cuts the number toward zero to digits decimals (0 by default).
 */
class TruncFunction extends RoundFunction {
    @Override
    public String getName() {
        return "TRUNC";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    protected RoundingMode getMode() {
        return RoundingMode.DOWN;
    }
}
