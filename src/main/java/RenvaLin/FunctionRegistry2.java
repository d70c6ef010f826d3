/*
 * Holds two statically built lists of function rewriters. Each list has its own instances of the
 * same five rewriter types, in the same order.
 */
package RenvaLin;

import java.util.ArrayList;

final class FunctionRegistry2
{

    public static final ArrayList<FunctionRewriter> primaryList = new ArrayList();
    public static final ArrayList<FunctionRewriter> secondaryList = new ArrayList();

    static 
    {
        // Instances are created separately for each list, so no rewriter object is shared between
        // them.
        primaryList.add(new FunctionAliasRewriter());
        primaryList.add(new CastRewriter());
        primaryList.add(new ConcatRewriter());
        primaryList.add(new IifToCaseRewriter());
        primaryList.add(new DateFunctionRewriter());
        secondaryList.add(new FunctionAliasRewriter());
        secondaryList.add(new CastRewriter());
        secondaryList.add(new ConcatRewriter());
        secondaryList.add(new IifToCaseRewriter());
        secondaryList.add(new DateFunctionRewriter());
    }

}
