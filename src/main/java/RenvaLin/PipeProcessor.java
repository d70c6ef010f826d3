package RenvaLin;

/**
 * One stage of an XML pipe: collects the XML text pushed into it (pushInput, setXml), transforms the
 * whole document when the input is complete (process) and hands the result to its pipe at its index.
 */
abstract class PipeProcessor extends Base {
    protected PipeCallback pipe;
    protected int index;
    protected boolean complete;
    private final BufferList input = new BufferList();
    private final BufferList inputLog = new BufferList();

    protected PipeProcessor(PipeCallback pipe) {
        this.pipe = pipe;
    }

    public void setPipe(PipeCallback pipe) {
        this.pipe = pipe;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    /** Adds text to the document; flush marks the end of the document and processes it. */
    public void pushInput(String text, boolean flush) {
        if (text != null) {
            input.append(text);
            if (isLogging())
                inputLog.append(text);
        }
        if (flush)
            process();
    }

    /** Sets the whole document. */
    public void setXml(String xml) {
        input.set(xml);
        if (isLogging())
            inputLog.set(xml);
    }

    /** Transforms the document collected so far and passes the result on. */
    public void process() {
        String xml = input.get();
        input.clear();
        complete = true;
        if (xml.length() > 0 && pipe != null)
            pipe.setInputAt(index, transform(xml));
        if (pipe != null)
            pipe.resetProcessor(index);
    }

    /** The output of this stage for a whole document. */
    protected abstract String transform(String xml);

    public String getInputLog() {
        return inputLog.get();
    }

    public void setInputLog(String text) {
        inputLog.set(text);
    }

    @Override
    public void reset() {
        input.clear();
        inputLog.clear();
        complete = false;
    }
}
