/*
 * Holds two strings on a BaseState; both are empty by default.
 */
package RenvaLin;

public class StringPair extends BaseState {
    private String first = "", second = "";

    public StringPair() {
    }

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }
}
