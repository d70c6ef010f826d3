/*
 * Callback interface that receives one ElementInfo per visit call.
 */
package RenvaLin;

interface Visitor
{
    void visit(ElementInfo element);
}
