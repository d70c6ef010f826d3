/*
 * Collects written strings in order and concatenates them on demand; acceptVisitor registers this
 * buffer as the source's sink before asking it to process, so output lands here.
 */
package RenvaLin;

import java.util.Vector;

class StringWriterBuffer implements TextSink {
    Vector really = new Vector();

    /**
     * @return true if this container contains no string entry.
     */
    public boolean isEmpty() {
        return really.isEmpty();
    }
    
    public void acceptVisitor(SheetSource3 valueSink) {
        valueSink.setSink(this);
        valueSink.process();
    }

    @Override
    public void write(String text) {
        really.add(text);
    }

    /**
     * Pieces are joined with no separator, so writing "a" then "b" gives "ab".
     */
    public String getText() {
        StringBuffer st = new StringBuffer();
        int l = really.size();

        for (int i=0;i < l; i++)
            st.append( really.get(i));
   
        return st.toString();
    }
    
    public void clear() {
        really.clear();
    }
}
