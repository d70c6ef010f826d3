package RenvaLin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The operating-system services the network and file code reaches through one object: UDP sockets and files. */
public interface IoService {
    boolean getReuseAddress(DatagramSocket datagramSocket);

    DatagramSocket createDatagramSocket(InetAddress inetAddress, int port, boolean reuseAddress) throws IOException;

    File[] listRoots();

    /** Opens (creating) a file for reading and writing, sized to length. */
    RandomAccessFile openFile(String path, long length) throws IOException;
}
