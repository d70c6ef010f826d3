package RenvaLin;

/**
 * Class <code>BitTrie</code> implements a bits-based trie for the Huffman decoding algorithm.
 */
class BitTrie {

   /**
   * The root of the trie.
   */
   private TrieNode root;


   /**
   * Create a BitTrie.
   */
   BitTrie() {
      // The root has no parent. An empty key would store its value on the root itself.
      this.root = new TrieNode(null, null, null);
      buildTree();
   }

   /**
   * Fill the Trie. Called by the constructor.
   */
   private void buildTree() {
      // Populate the tree with all the codes of the table
      for (int i = 0; i < HuffmanCodec.getCodeCount(); i++)
         insert(HuffmanCodec.getCode(i), HuffmanCodec.getSymbol(i));
   }

   /**
   * Insert a single value to the trie.
   *
   * @param aKey    A byte array
   * @param aValue  The value to insert
   */
   private void insert(byte[] aKey, char aValue) {
      // Insert a single value to the trie
      TrieNode curPtr = this.root;
      for (int i = 0; i < aKey.length; i++) {
         // Any byte other than 1 takes the 0 (left) branch, in both insert and lookup.
         if (aKey[i] != 1) {
            // If 0, go left
            if (curPtr.left == null)
               curPtr.left = new TrieNode(curPtr, null, null);
            curPtr = curPtr.left;
         } else {
            // If 1, go right
            if (curPtr.right == null)
               curPtr.right = new TrieNode(curPtr, null, null);
            curPtr = curPtr.right;
         }
      }

      // Set the value of the leaf
      curPtr.value = aValue;
   }

   /**
   * Look up a bits-based key for a value.
   *
   * @param aBits   The bits-based key.
   * @param aBuf    The buffer for the value.
   * @return      true if the key was found, false otherwise.
   */
   public boolean lookup(byte[] aBits, StringBuffer aBuf) {
      // Look up a bits-based key for a value
      TrieNode curPtr = this.root;
      // Every prefix of aBits must be an existing path; a missing child is not checked before the
      // next step.
      for (int i = 0; i < aBits.length; i++)
         // If 0, go left
         if (aBits[i] != 1)
            curPtr = curPtr.left;
         // If 1, go right
         else
            curPtr = curPtr.right;

      // If you're not at a leaf, the value wasn't found
      if (curPtr.left != null || curPtr.right != null)
         return false;
      else {
         aBuf.append(curPtr.value);
         return true;
      }
   }
}
