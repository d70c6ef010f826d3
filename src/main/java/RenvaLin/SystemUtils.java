package RenvaLin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * <p>
 * Utility class that provides system-specific functions.
 * </p>
 *
 */
class SystemUtils {

    /**
     * Returns the current number of milliseconds.
     *
     * @return the current number of milliseconds
     */
public static long currentTimeMillis() {
return System.currentTimeMillis();
}

/**
     * Copies bytes from a source buffer to a target buffer.
     *
     * @param src  source buffer
     * @param i  first byte to copy
     * @param dest  target buffer
     * @param j  location to write first byte
     * @param n  number of bytes to copy
     */
public static void copyBytes(
byte[] src,
int i,
byte[] dest,
int j,
int n) {
System.arraycopy(src,i,dest,j,n);
}

/**
     * Returns the current thread.
     *
     * @return the current thread
     */
public static Thread currentThread() {
return Thread.currentThread();
}

/**
     * Notifies all threads waiting on an object
     *
     * @param obj Object
     */
public static void notifyAllOn(Object obj) {
obj.notifyAll();
}

/**
     * Waits for notification or timeout for an object
     *
     * @param obj       Object
     * @param timeoutMs Timeout in milliseconds
     */
public static void waitOn(
Object obj,
int timeoutMs) {
try {
obj.wait(timeoutMs);
} catch (InterruptedException e) {}
}

public static String getLocalHostName()
throws CompressionException {
try {
return(InetAddress.getLocalHost().getHostName());
} catch (UnknownHostException e) {
throw new CompressionException(e);
}
}

public static boolean isIPv6(InetAddress addr) {
return(addr instanceof Inet6Address);
}

public static InetAddress resolveAddress(String name, boolean ipv6) {
    InetAddress[] addrs = null;
    InetAddress addr = null;
    try {
addrs = InetAddress.getAllByName(name);
} catch (Exception ex) {
throw new CompressionException(ex);
}
for (int i = 0; i < addrs.length; i++) {
if (ipv6 && isIPv6(addrs[i])) {
addr = addrs[i];
break;
} else if (!ipv6 && !isIPv6(addrs[i])) {
addr = addrs[i];
break;
}
}
if (addr == null) {
throw new CompressionException(0,
"Could not detect an IPv" + (ipv6 ? "6" : "4")
+ " address for hostname \"" + name + "\".");
}
return(addr);
}

public static String getHostAddress2(String name, boolean ipv6) 
throws CompressionException {
return(resolveAddress(name,ipv6).getHostAddress());
}

public static String[] resolveAllAddresses(String name) {
String[] arr = new String[] { "" };
try {
    InetAddress[] addrs = null;
    addrs = InetAddress.getAllByName(name);
    if (addrs.length > 0) {
arr = new String[addrs.length];
}
for (int i = 0; i < addrs.length; i++) {
arr[i] = addrs[i].toString();
}
}
catch (Exception ex) {
    arr = new String[] { "" };
}
return arr;
}

public static String getLocalHostAddress2(boolean ipv6) 
throws CompressionException {
return(getHostAddress2(getLocalHostName(),ipv6));
}

public static String getLocalIPv4Address() {
return(getLocalHostAddress2(false));
}

public static Object mapGet(
Map map,
Object key) {
return(map.get(key));
}

public static void mapPut(
Map map,
Object key,
Object val) {
map.put(key,val);
}

public static void mapRemove(
Map map,
Object key) {
map.remove(key);
}

public static boolean mapContainsKey(
Map map,
Object key) {
return(map.containsKey(key));
}

public static ObjectIterator keyIterator(Map map) {
if (map instanceof Hashtable) {
map = (Map)((Hashtable)map).clone();
}
return(iteratorOf(map.keySet()));
}

public static ObjectIterator iteratorOf(Collection coll) {
return(new CollectionIterator(coll.iterator()));
}

public static int mapSize(Map map) {
return(map.size());
}

public static int getServerPort(ServerSocket server) {
if (server == null) {
return(0);
}
return(server.getLocalPort());
}

public static String getServerAddress(ServerSocket server) {
if (server == null) {
return("");
}
return(server.getInetAddress().getHostAddress());
}

public static boolean moveFile(
File src,
File dest) {
return(moveFile(src.getAbsolutePath(),dest.getAbsolutePath()));
}

public static boolean moveFile(
String src,
String dest) {
File fdest = new File(dest);
File fsrc = new File(src);
boolean isMoved = false;
if (fdest.isDirectory()) {
fdest = new File(fdest,fsrc.getName());
isMoved = fsrc.renameTo(fdest);
} else {
isMoved = fsrc.renameTo(fdest);
}
if (!isMoved) {
InputStream in = null;
FileOutputStream out = null;
try {
in = new FileInputStream(fsrc);
out = new FileOutputStream(fdest);
int just_read = 0;
byte[] buf = new byte[4096];
while ((just_read = in.read(buf)) != -1) {
out.write(buf,0,just_read);
}
isMoved = fsrc.delete();
}
catch (Exception ex) {
isMoved = false;
}
finally {
if (in != null) {
try { in.close(); } catch(IOException ioe) { }
}
if (out != null) {
try { out.close(); } catch(IOException ioe) { }
}
}
}
return(isMoved);
}

public static String joinPath(
String pfx,
String sfx) {
if ((pfx == null) || (pfx.length() == 0)) {
return(sfx);
}
if ((sfx == null) || (sfx.length() == 0)) {
return(pfx);
}
String pfx2 = pfx;
String sfx2 = sfx;
if (sfx.startsWith("\\") || sfx.startsWith("/")) {
return(sfx2);
}
pfx2 = pfx2.replaceAll("\\\\","/");
sfx2 = sfx2.replaceAll("\\\\","/");
if (!pfx2.endsWith("/")) {
pfx2 += "/";
}
String path = pfx2 + sfx2;
path = path.replaceAll("/",
File.separator.replaceAll("\\\\","\\\\\\\\"));
return(path);
}

public static String getRemoteAddress(Socket sock) {
if (sock == null) {
return("");
}
return(sock.getInetAddress().getHostAddress());
}

public static int getRemotePort(Socket sock) {
if (sock == null) {
return(0);
}
return(sock.getPort());
}

public static BufferedReader createBufferedReader(
InputStream in,
String enc) {
InputStreamReader inr = null;
try {
inr = new InputStreamReader(in,enc);
} catch (UnsupportedEncodingException ue) {
inr = new InputStreamReader(in);
}
return(new BufferedReader(inr));
}

}
