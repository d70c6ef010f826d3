/*
 * Chains canonicalization processors. Text enters the first processor, and each processor reports
 * its output through setInputAt with its own index, which forwards it to the next one; the last
 * one's output gathers in a buffer read by getOutput. When a logger is present, writeOutput logs
 * each processor's input and the final output.
 */
package RenvaLin;

import java.util.Vector;

class TransformPipe extends Base implements PipeCallback
{
    /**
     * Raw Vector of processors; its elements are cast to PipeProcessor wherever they are used.
     */
    protected Vector processors;
    protected BufferList output;
    
    TransformPipe() {
        this.processors = new Vector();
        this.output = new BufferList();
        this.init();
    }
    
    public int getProcessorCount() {
        return this.processors.size();
    }
    
    public void addTransform(final String transformMethod, final String xpathExpr, final boolean useStack, final boolean children, final String inclusiveNameSpace) {
        this.addTransformOptions(transformMethod, xpathExpr, useStack, children, inclusiveNameSpace, false);
    }
    
    public void addTransformOptions(final String transformMethod, final String xpathExpr, final boolean useStack, final boolean children, final String inclusiveNameSpace, final boolean postMD5) {
        this.processors.add(new CanonicalizationProcessor(this, new Object()));
        // The processor just added is fetched back from the end, and its index is set to its
        // position, which setInputAt and resetProcessor rely on to find the next stage.
        final CanonicalizationProcessor processor = (CanonicalizationProcessor)this.processors.get(this.processors.size() - 1);
        processor.setPipe(this);
        processor.setLogger(this.getLogger());
        processor.setIndex(this.processors.size() - 1);
        processor.setComplete(false);
        processor.setXPath(xpathExpr);
        // Unknown method names throw code 602 from parseAlgorithm.
        processor.setMethod(this.parseAlgorithm(transformMethod));
        processor.setUseStack(useStack);
        processor.setIncludeChildren(children);
        processor.setInclusiveNamespaces(inclusiveNameSpace);
        processor.setPostMD5(postMD5);
        if (processor.getLogger() != null) {
            processor.setLogging(true);
        }
    }
    
    @Override
    public void reset() {
        // Removes all transforms as well, so they must be added again before the next input.
        this.processors.clear();
        this.output.clear();
    }
    
    /**
     * Pushes text to the first processor only, and with no processors nothing is pushed; output is
     * not cleared here, so repeated calls accumulate.
     */
    public void setInput(final String text, final boolean flush) {
        if (this.processors.size() > 0) {
            ((PipeProcessor)this.processors.get(0)).pushInput(text, flush);
        }
        if (flush) {
            this.writeOutput();
        }
    }
    
    public void setInputText(final String xmlText) {
        // Clears earlier output before a whole-document run through the first processor.
        this.output.clear();
        if (this.processors.size() > 0) {
            final PipeProcessor processor = (PipeProcessor)this.processors.get(0);
            processor.setXml(xmlText);
            processor.process();
        }
        this.writeOutput();
    }
    
    public String getOutput() {
        return this.output.get();
    }
    
    @Override
    public void setInputAt(final int index, final String value) {
        // With three processors, index 0 feeds processor 1, index 1 feeds processor 2, and index 2
        // appends to the output.
        if (index < this.getProcessorCount() - 1) {
            ((PipeProcessor)this.processors.get(index + 1)).pushInput(value, false);
        }
        else {
            this.output.append(value);
        }
    }
    
    @Override
    public void resetProcessor(final int index) {
        // An empty flushing push resets the next stage; the last stage has no next stage, so
        // nothing happens.
        if (index < this.getProcessorCount() - 1) {
            ((PipeProcessor)this.processors.get(index + 1)).pushInput("", true);
        }
    }
    
    private int parseAlgorithm(final String algorithm) {
        // Maps names to codes: C14N 0, C14N_COMMENTS 1, EXC_C14N 2, EXC_C14N_COMMENTS 3, C14N11 4,
        // C14N11_COMMENTS 5.
        int method = -1;
        final BufferList buffer = new BufferList();
        buffer.set(algorithm);
        if (buffer.isEqualTo("EXC_C14N")) {
            method = 2;
        }
        else if (buffer.isEqualTo("EXC_C14N_COMMENTS")) {
            method = 3;
        }
        else if (buffer.isEqualTo("C14N")) {
            method = 0;
        }
        else if (buffer.isEqualTo("C14N_COMMENTS")) {
            method = 1;
        }
        else if (buffer.isEqualTo("C14N11")) {
            method = 4;
        }
        else {
            if (!buffer.isEqualTo("C14N11_COMMENTS")) {
                final BufferList message = new BufferList();
                message.set("The transform method '{0}' is not supported.");
                message.replace("{0}", algorithm);
                throw new CompressionException(602, message.get());
            }
            method = 5;
        }
        return method;
    }
    
    protected void writeOutput() {
        if (this.getLogger() == null) {
            return;
        }
        this.log(formatMessage("The pipe contains {0} XML processors.", this.processors.size()));
        for (int i = 0; i < this.processors.size(); ++i) {
            final PipeProcessor processor = (PipeProcessor)this.processors.get(i);
            this.log(formatMessage("Input for processor {0}:", i));
            this.log(processor.getInputLog());
            // Clearing each input log means the next call logs only input received since this one.
            processor.setInputLog("");
        }
        this.log("Output for the last processor:");
        this.log(this.output.get());
    }
}
