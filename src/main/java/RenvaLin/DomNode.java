/*
 * Keeps a tree of named nodes carrying text. Each node links its children as a doubly linked
 * sibling chain from firstChild to lastChild, and childCount holds their number; appendChild and
 * insertAfter keep these three fields in step. navigate and select resolve a path one token per
 * call. Each call picks this node, its parent or one of its children, then recurses into the pick
 * while tokens remain, returning null as soon as a step finds nothing. An indexed step records its
 * position in the chosen node's matchIndex.
 */
package RenvaLin;

import java.util.StringTokenizer;
import java.util.Vector;

public class DomNode extends BaseNode {
   private DomNode parent;
   private DomNode prevSibling;
   private DomNode nextSibling;
   private DomNode firstChild;
   private DomNode lastChild;
   StringBuffer text;
   int level;
   int position;
   int startLevel;
   /**
    * Counts every child whatever its name, so the index range checks in navigate and select use
    * the total rather than the number of matching children.
    */
   private int childCount;
   private String name;
   private int matchIndex;
   private int ordinal;

   public DomNode() {
      this.text = new StringBuffer();
      this.childCount = 0;
      this.name = "";
      this.matchIndex = 0;
      this.ordinal = 0;
   }

   public DomNode(DomNode parentNode, int level) {
      this(parentNode, "", level);
   }

   public DomNode(DomNode parentNode, String elementName, int level) {
      this.text = new StringBuffer();
      this.childCount = 0;
      this.name = "";
      this.matchIndex = 0;
      this.ordinal = 0;
      this.name = elementName;
      this.parent = parentNode;
      this.level = level;
      this.startLevel = level;
   }

   public void setOrdinal(int ordinal) {
      this.ordinal = ordinal;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public DomNode getParent() {
      return this.parent;
   }

   public int getChildCount() {
      return this.childCount;
   }

   /**
    * Returns detached copies holding only each child's name, level and text; the copies have no
    * parent or children, so changing them leaves the tree untouched.
    */
   public Vector getChildren() {
      Vector children = new Vector(this.childCount);

      for(DomNode childNode = this.firstChild; childNode != null; childNode = childNode.nextSibling) {
         DomNode copy = new DomNode((DomNode)null, childNode.name, childNode.level);
         copy.setText(childNode.getText());
         children.add(copy);
      }

      return children;
   }

   // resolves one path step per token; a step may carry a "[n]" or "[last()-n]" predicate
   public DomNode navigate(StringTokenizer tokenizer, boolean atRoot, boolean zeroBased) {
      DomNode target = null;
      String token = tokenizer.nextToken();
      // A '.' step stays on this node and '..' moves to the parent, which is null for a node built
      // without one.
      if(token.equals(".")) {
         target = this;
      } else {
         if(token.equals("..")) {
            target = this.parent;
         } else {
            int i = 0;
            int j = 0;
            String predicate = "";
            int bracketIndex;
            // A step such as 'item[2]' is split into the name 'item' and the trimmed predicate
            // '2'.
            if((bracketIndex = token.indexOf(91)) > -1) {
               predicate = token.substring(bracketIndex + 1, token.indexOf(93, bracketIndex)).trim();
               token = token.substring(0, bracketIndex).trim();
            }

            if(predicate.length() > 0 && this.firstChild != null) {
               if(isNumeric(predicate)) {
                  int index = parseInt(predicate);
                  // With zeroBased, 'item[0]' becomes index 1, so the search below always counts
                  // from one.
                  if(zeroBased) {
                     ++index;
                  }

                  if(index < 1 || index > this.childCount) {
                     return null;
                  }

                  DomNode nextChild;
                  if(!atRoot) {
                     // Walks the children, counting down only on name matches; for children a, b,
                     // a and step 'a[2]', index goes from 2 to 1 at the first a and to 0 at the
                     // second a, which is returned.
                     nextChild = this.firstChild;

                     do {
                        if(nextChild.matchesName(token)) {
                           --index;
                        }

                        if(index == 0) {
                           break;
                        }

                        nextChild = nextChild.nextSibling;
                     } while(nextChild != null);

                     target = nextChild;
                     if(nextChild != null) {
                        // Stores the predicate as written, not the index after the zeroBased
                        // adjustment.
                        nextChild.matchIndex = parseInt(predicate);
                     }
                  } else if(index != 1) {
                     return null;
                  }
               } else {
                  if(!predicate.startsWith("last()")) {
                     return null;
                  }

                  int offset = 0;
                  int offsetIndex;
                  // 'last()' alone gives offset 0, and 'last()-' with nothing after it also gives
                  // 0 because an empty string passes isNumeric.
                  if((offsetIndex = predicate.indexOf(45)) > -1) {
                     String offsetStr = predicate.substring(offsetIndex + 1).trim();
                     if(!isNumeric(offsetStr)) {
                        return null;
                     }

                     offset = parseInt(offsetStr);
                  }

                  target = this.lastChild;
                  // The value later stored in matchIndex is the total child count minus the
                  // offset, e.g. 4 - 1 = 3 for 'b[last()-1]' under four children.
                  bracketIndex = target.parent.childCount - offset;

                  // Walks back from the last child and skips offset name matches; for children a,
                  // b, a, b and 'b[last()-1]', the last b uses up the offset and the second child
                  // is returned.
                  while(target != null) {
                     if(target.matchesName(token)) {
                        if(offset == 0) {
                           break;
                        }

                        --offset;
                     }

                     target = target.prevSibling;
                  }

                  if(target != null) {
                     target.matchIndex = bracketIndex;
                  }
               }
            } else if(!atRoot) {
               // Without a predicate, the first child whose name matches is chosen.
               target = this.firstChild;

               while(target != null && !target.matchesName(token)) {
                  target = target.nextSibling;
               }
            }
         }

         // At the root the step names the node itself, and this overrides any child picked above.
         if(atRoot && this.matchesName(token)) {
            target = this;
         }
      }

      if(tokenizer.hasMoreTokens() && target != null) {
         return target.navigate(tokenizer, false, zeroBased);
      } else {
         return target;
      }
   }

   // like navigate, but "@" and "$" select this node and numeric predicates are zero-based
   public DomNode select(PathTokenizer tokenizer) {
      Object target = null;
      String token = tokenizer.next();
      DomNode result;
      if(!token.equals("@") && !token.equals("$")) {
         if(token.equals("..")) {
            return null;
         }

         int i = 0;
         int j = 0;
         String condition = "";
         int conditionIndex;
         if((conditionIndex = token.indexOf("[")) > -1) {
            condition = token.substring(conditionIndex + 1, token.indexOf("]", conditionIndex)).trim();
            token = token.substring(0, conditionIndex).trim();
         }

         if(condition.length() > 0 && this.firstChild != null) {
            if(isNumeric(condition)) {
               int index = parseInt(condition);
               // Zero-based here: valid indexes run from 0 to childCount - 1.
               if(index < 0 || index >= this.childCount) {
                  return null;
               }

               result = this.firstChild;

               // Counts down on matches until the index drops below zero; for children a, b, a and
               // 'a[1]', index goes from 1 to 0 at the first a and to -1 at the second a, which is
               // chosen.
               while(result != null) {
                  if(result.matchesName(token)) {
                     --index;
                  }

                  if(index < 0) {
                     result.matchIndex = parseInt(condition);
                     break;
                  }

                  result = result.nextSibling;
               }
            } else {
               if(!condition.startsWith("last()")) {
                  return null;
               }

               int offset = 0;
               int subtractIndex;
               if((subtractIndex = condition.indexOf("-")) > -1) {
                  String subtractStr = condition.substring(subtractIndex + 1).trim();
                  if(!isNumeric(subtractStr)) {
                     return null;
                  }

                  offset = parseInt(subtractStr);
               }

               result = this.lastChild;
               int position = result.parent.childCount - offset;

               while(result != null) {
                  if(result.matchesName(token)) {
                     if(offset == 0) {
                        break;
                     }

                     --offset;
                  }

                  result = result.prevSibling;
               }

               if(result != null) {
                  result.matchIndex = position;
               }
            }
         } else {
            // With no predicate, or with no children, this takes the first matching child, or null
            // when there is none.
            for(result = this.firstChild; result != null && !result.matchesName(token); result = result.nextSibling) {
               ;
            }
         }
      } else {
         result = this;
      }

      if(tokenizer.hasNext() && result != null) {
         return result.select(tokenizer);
      } else {
         return result;
      }
   }

   public boolean matchesName(String name) {
      // An empty or '*' step matches any node; otherwise the names are compared ignoring case.
      return name.length() == 0 || name.equals("*")?true:this.name.equalsIgnoreCase(name);
   }

   /**
    * Accepts only characters for which Character.isDigit is true; the empty string passes.
    */
   private static boolean isNumeric(String str) {
      for(int i = 0; i < str.length(); ++i) {
         if(!Character.isDigit(str.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   private static int parseInt(String str) {
      int result = 0;

      for(int i = 0; i < str.length(); ++i) {
         // Accumulates decimal digits, e.g. '42' gives 4, then 4 * 10 + 2 = 42; very long inputs
         // wrap around as int arithmetic does.
         result = result * 10 + (str.charAt(i) - 48);
      }

      return result;
   }

   public void appendChild(DomNode child) {
      child.parent = this;
      this.insertAfter(this.lastChild, child);
   }

   private void insertAfter(DomNode previous, DomNode child) {
      ++this.childCount;
      // An empty list or a null predecessor sends the child to the front; appendChild passes
      // lastChild, so it reaches this branch only for the first child.
      if(this.firstChild == null || this.lastChild == null || previous == null) {
         this.prependChild(child);
         return;
      }

      DomNode following = previous.nextSibling;
      previous.nextSibling = child;
      child.prevSibling = previous;
      child.nextSibling = following;
      if(following == null) {
         this.lastChild = child;
      }
   }

   private void prependChild(DomNode child) {
      if(this.firstChild == null) {
         child.nextSibling = child.prevSibling = null;
         this.lastChild = child;
         this.firstChild = child;
      } else {
         child.nextSibling = this.firstChild;
         this.firstChild.prevSibling = child;
         this.firstChild = child;
      }
   }

   public String getText() {
      return this.text.toString();
   }

   public void setText(String value) {
      this.text.setLength(0);
      this.text.append(value);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
