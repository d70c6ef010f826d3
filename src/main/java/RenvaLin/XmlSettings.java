package RenvaLin;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A reader and a writer an XmlWriter2 can be made with (as its parse or save settings) besides
 * files, strings and streams: the document is read from the reader in chunks and what is written
 * goes to the writer. The writer drives it with process(id, kind, flags): kind 1 reads the next
 * chunk into the input data, setting flags[0] at the end of the input; kind 2 writes the output
 * data, flushing the writer when flags[0] says it is the last piece. id names the caller's event
 * (-1 for none).
 */
class XmlSettings {
    static final int READ = 1;
    static final int WRITE = 2;

    private final Reader input;
    private final Writer output;
    private final char[] chunk = new char[4096];
    private String inputData = "";
    private String outputData = "";
    private boolean inputDone;
    private boolean outputActive;

    /** Either may be null. */
    public XmlSettings(Reader input, Writer output) {
        this.input = input;
        this.output = output;
        this.outputActive = output != null;
    }

    public boolean hasInput() {
        return input != null;
    }

    public boolean hasOutput() {
        return output != null;
    }

    public boolean isInputDone() {
        return inputDone;
    }

    public void setInputDone(boolean inputDone) {
        this.inputDone = inputDone;
    }

    public boolean isOutputActive() {
        return outputActive;
    }

    public void setOutputActive(boolean outputActive) {
        this.outputActive = outputActive;
    }

    public String getInputData() {
        return inputData;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData == null ? "" : inputData;
    }

    public void setOutputData(String outputData) {
        this.outputData = outputData == null ? "" : outputData;
    }

    public void process(int id, int kind, boolean[] flags) throws CompressionException {
        try {
            if (kind == READ) {
                if (input == null || inputDone) {
                    flags[0] = true;
                    return;
                }
                int n = input.read(chunk, 0, chunk.length);
                if (n < 0) {
                    flags[0] = true;
                } else {
                    inputData = inputData + new String(chunk, 0, n);
                }
            } else if (kind == WRITE) {
                if (output == null)
                    return;
                output.write(outputData);
                outputData = "";
                if (flags[0])
                    output.flush();
            } else {
                throw new CompressionException(202, "Unknown XML settings request " + kind + ".");
            }
        } catch (IOException e) {
            throw new CompressionException(e, kind == READ ? 305 : 607, CompressionException.describe(e));
        }
    }
}
