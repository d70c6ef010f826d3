/*
 * Contract for appending a group to a result buffer and storing messages with bytes.
 */
package RenvaLin;

interface TextMatcher
{
  public boolean tryAppend(StringBuffer result, String group);
  public void store(String msg, byte abyte[]) ;
}
