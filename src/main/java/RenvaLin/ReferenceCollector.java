package RenvaLin;

import java.util.List;

/**
 * 遍历公式，收集其中的引用。<br>
 */
final class ReferenceCollector extends AbstractSheetProcessor {

    /**
     * 收集到的引用的列表。
     */
    private final List<FunctionRewriter> tableRefs;

    /**
     * 构造。
     *
     * @param settings 分析设置。
     * @param ctx 计算上下文。
     * @param errors 发生的错误。
     * @param tableRefs 收集到的引用的列表。
     */
    public ReferenceCollector(NormalizationOption settings, Context2 ctx, 
            List<Exception> errors, List<FunctionRewriter> tableRefs) {
        super(settings, ctx, errors);
        this.tableRefs = tableRefs;
    }

    /**
     * 处理一个节点，发生的错误记入错误列表。
     *
     * @param xmlTable 要处理的节点。
     */
    @Override
    protected void handle(Node xmlTable) {
        try {
            // Exceptions from the walk are added to errors and not rethrown.
            visitTree((AbstractBlockState) xmlTable, tableRefs);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * 判断当前要处理的是否是合法的节点(之一)。
     *
     * @param xmlTable 要判断的节点。
     * @return {@code true} 是合法的节点。{@code false} 其他。
     */
    @Override
    protected boolean accepts(Node xmlTable) {
        return isValidTable(xmlTable) || (xmlTable instanceof AbstractBlockState);
    }

    /**
     * 递归遍历表达式树，对非二元表达式的节点收集引用。
     *
     * @param node 要遍历的节点。
     * @param refs 收集到的引用的列表。
     * @return 传入的节点。
     * @throws Exception 处理时发生错误。
     */
    private static AbstractBlockState visitTree(
            AbstractBlockState node, List<FunctionRewriter> refs) throws Exception {
        // A set operation only joins two sub-expressions; references are collected from the left
        // subtree first, then the right.
        if (node instanceof SetOperation) {
            SetOperation binaryTree = (SetOperation) node;
            AbstractBlockState left = binaryTree.getLeft();
            AbstractBlockState right = binaryTree.getRight();

            visitTree(left, refs);
            visitTree(right, refs);
            return node;
        }

        // Every other node is rewritten through a TransformChain that is given the same refs list.
        TransformChain instance = new TransformChain(refs);
        instance.rewrite(new ArgumentList(node));

        return (Formula) node;
    }

}
