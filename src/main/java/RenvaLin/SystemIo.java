/*
 * Platform hooks over java.io and java.net: datagram sockets with optional address reuse,
 * filesystem roots, and files opened at a given length.
 */
package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SystemIo extends BaseSystemIo implements SocketFileSupport {
    @Override
    public boolean getReuseAddress(DatagramSocket datagramSocket) {
        // A socket that cannot report the setting reads as false.
        try {
            return datagramSocket.getReuseAddress();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress inetAddress, int port, boolean reuseAddress) throws IOException {
        try {
            // The socket starts unbound because address reuse must be set before bind.
            DatagramSocket datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(reuseAddress);
            datagramSocket.bind(new InetSocketAddress(inetAddress, port));
            return datagramSocket;
        } catch (Throwable e) {
            // Falls back to a socket bound directly, without the reuse setting.
            return new DatagramSocket(port, inetAddress);
        }
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openFile(String path, long length) throws IOException {
        // A 100-byte file opened with length 40 is truncated to 40 bytes, with the pointer left at
        // 40.
        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rw");
        randomAccessFile.seek(length);
        randomAccessFile.setLength(length);
        return randomAccessFile;
    }
}
