/*
 * Collects transferred data into a BufferList: setCallback stores the list and turns transfer
 * notification on only while a list is set, each onTransfer call appends its buffer to that list,
 * and reset aborts the transfer and then detaches the list.
 */
package RenvaLin;

class BufferingFtpClient extends TransferClient {

    BufferList responseCallback;

    public BufferingFtpClient(Object handle, Object properties) {
        super(handle, properties);

        responseCallback = null;
    }


    public void setCallback(BufferList callback){
        responseCallback = callback;
        setNotifyTransfer(responseCallback != null);
    }

    public void reset(){
        abort();
        setCallback(null);
    }

    @Override
    protected void onTransfer(byte[] responseBuffer, String propertyName,long offset, int totalLength) {
        if( responseCallback != null)
            responseCallback.append(responseBuffer);
    }


}
