package RenvaLin;

import java.util.Vector;

/**
 * A coder step of an archive pipeline (identified by its archive method id, e.g. 0x030101 LZMA,
 * 0x040108 Deflate, 0x040202 BZip2): reads its input ports and writes its output ports when
 * executed.
 */
abstract class StreamTask {
    private final long id;
    private final Vector<TaskInput> inputs = new Vector<TaskInput>();
    private final Vector<TaskOutput> outputs = new Vector<TaskOutput>();

    protected StreamTask(long id) {
        this.id = id;
    }

    /** The method id of the coder. */
    public long getId() {
        return id;
    }

    public TaskInput getInput(int index) throws CompressionException {
        if (index < 0 || index >= inputs.size() || inputs.get(index) == null)
            throw new CompressionException(107, "The task has no input " + index + ".");
        return inputs.get(index);
    }

    public TaskOutput getOutput(int index) throws CompressionException {
        if (index < 0 || index >= outputs.size() || outputs.get(index) == null)
            throw new CompressionException(107, "The task has no output " + index + ".");
        return outputs.get(index);
    }

    public void setInputPort(int index, TaskInput value) throws CompressionException {
        if (inputs.size() <= index)
            inputs.setSize(index + 1);
        inputs.set(index, value);
    }

    public void setOutputPort(int index, TaskOutput value) throws CompressionException {
        if (outputs.size() <= index)
            outputs.setSize(index + 1);
        outputs.set(index, value);
    }

    /** The coder properties stored in the archive header; ignored by coders without properties. */
    public void setHeader(byte[] header) {
    }

    public abstract void execute() throws CompressionException;
}
