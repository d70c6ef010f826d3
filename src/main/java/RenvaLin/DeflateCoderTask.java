package RenvaLin;

import java.io.IOException;

class DeflateCoderTask extends StreamTask
{
    private boolean copyToTarget = true;

    public DeflateCoderTask(boolean copyToTarget)
    {
        super(262408L);
        this.copyToTarget = copyToTarget;
    }

    @Override
    public void execute() throws CompressionException
    {
        TaskInput source = getInput(0);
        TaskOutput destination = getOutput(0);
        try
        {
            if( copyToTarget )
            {
                copyToFile(source, destination);
            }
            else
            {
                copyFromFile(source, destination);
            }
        }
        catch(IOException ioex)
        {
            throw new CompressionException(ioex);
        }
    }

    private void copyToFile(TaskInput source, TaskOutput destination) throws IOException
    {
        EncodingOutputStream out = new EncodingOutputStream(destination.getOutputStream());
        try
        {
            int c;
            byte[] data = new byte[4096];
            while( (c=source.read(data, 0, data.length)) > 0 )
            {
                out.write(data, 0, c);
            }
        }
        finally
        {
            out.close();
        }
    }

    private void copyFromFile(TaskInput source, TaskOutput destination) throws IOException
    {
        DecodingInputStream in = new DecodingInputStream(source.getInputStream());
        try
        {
            int c;
            byte[] data = new byte[4096];
            while( (c=in.read(data, 0, data.length)) > 0 )
            {
                destination.write(data, 0, c);
            }
        }
        finally
        {
            in.close();
        }
    }
}
