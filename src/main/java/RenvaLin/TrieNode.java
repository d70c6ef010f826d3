package RenvaLin;

/**
 * A node of a BitTrie: its parent, the children for bit 0 (left) and 1 (right), and the symbol of a leaf.
 */
class TrieNode {
    TrieNode parent;
    TrieNode left;
    TrieNode right;
    char value;

    TrieNode(TrieNode parent, TrieNode left, TrieNode right) {
        this.parent = parent;
        this.left = left;
        this.right = right;
    }
}
