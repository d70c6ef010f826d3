package RenvaLin;

import java.math.RoundingMode;

/**
 * ROUNDUP(number, digits): rounds away from zero.
 */
class RoundUpFunction extends RoundFunction {
    @Override
    public String getName() {
        return "ROUNDUP";
    }

    @Override
    protected RoundingMode getMode() {
        return RoundingMode.UP;
    }
}
