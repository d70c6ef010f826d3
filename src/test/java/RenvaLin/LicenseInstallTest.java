package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.LicenseServerStub;

/**
 * The licence installer against stubs/LicenseServerStub, which refuses every request. It runs in
 * a JVM of its own whose https.proxyHost/https.proxyPort and javax.net.ssl.trustStore send the
 * installer's call to https://license.vendor.example to the stand-in.
 */
public class LicenseInstallTest {
  @TempDir
  Path dir;

  /** Installs a licence as the arguments (Name=..., Email=..., ProductKey=..., FileLocation=...) say. */
  public static void main(String[] args) {
    AttributeReader input = new AttributeReader();
    for (String a : args) {
      input.set(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
    }
    try {
      new LicenseFileWriter().execute(new Connection2(input));
      System.out.println("installed");
    } catch (ConfigException e) {
      System.out.println("refused: " + e.getMessage());
    }
  }

  private static String where(Class<?> c) throws Exception {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  private String install(LicenseServerStub stub, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java"));
    cmd.addAll(List.of(stub.systemProperties()));
    String cp = where(LicenseInstallTest.class) + File.pathSeparator + where(LicenseFileWriter.class);
    cmd.addAll(List.of("-cp", cp, LicenseInstallTest.class.getName()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
  }

  @Test
  void theLicenceServerRefusesATrialAndAProductKeyAndNoLicenceIsWritten() throws Exception {
    try (LicenseServerStub stub = new LicenseServerStub(dir.toFile()).start()) {
      String out = install(stub, "Name=Ann Lee", "Email=ann@example.org", "FileLocation=" + dir);
      assertTrue(out.startsWith("refused: Invalid trial license data: ERROR: No trial licence of ExcelJDBC"
          + " can be issued for the node " + NodeInfo.getNodeId()), out);
      assertEquals("GET /lic/?prod=ExcelJDBC&nodeid=" + NodeInfo.getNodeId() + "&bld=1.0&c=1&setup=true&a=itrial"
          + "&exp=0&name=Ann%20Lee&email=ann@example.org&canemail=0", stub.requests.get(0));

      stub.refusalStatus = 403;
      out = install(stub, "ProductKey=ABCD-1234", "FileLocation=" + dir);
      assertEquals("refused: Unable to download license file: HTTP protocol error. 403 Forbidden", out);
      assertTrue(stub.requests.get(1).contains("&sno=ABCD-1234&rtk=true&a=xset"), stub.requests.get(1));
    }
    assertFalse(new File(dir.toFile(), "cdata.jdbc.excel.lic").exists());
  }

  private static String refusal(String... args) {
    AttributeReader input = new AttributeReader();
    for (int i = 0; i < args.length; i += 2) {
      input.set(args[i], args[i + 1]);
    }
    return assertThrows(ProviderException.class, () -> new LicenseFileWriter().execute(new Connection2(input)))
        .getMessage();
  }

  @Test
  void theInputIsCheckedBeforeTheServerIsAsked() throws Exception {
    assertEquals("The 'Name' is required.", refusal("Email", "a@b.c", "FileLocation", dir.toString()));
    assertEquals("The 'Email' is required.", refusal("Name", "A", "FileLocation", dir.toString()));
    assertEquals("The 'FileLocation' is required.", refusal("ProductKey", "K"));
    assertEquals("The location doesn't exist. '" + dir + "/none'", refusal("ProductKey", "K", "FileLocation", dir + "/none"));
    Path file = Files.writeString(dir.resolve("f.txt"), "x");
    assertEquals("The FileLocation should be a directory name.", refusal("ProductKey", "K", "FileLocation", file.toString()));
    assertEquals("https://h/lic/?name=Ann%20Lee&x=%22%C3%A9%22", HttpTransfer.encodeUrl("https://h/lic/?name=Ann Lee&x=\"é\""));
  }

  @Test
  void aLicenceIsWrittenWholeAndForTheOwnerOnly() throws Exception {
    String path = dir.resolve("p.lic").toString();
    ProtectedFiles.writeTextFile(FileEncoding.DEFAULT, "REGEDIT4\r\n", path, ProtectedFiles.ACCESS_OWNER_ONLY, false);
    ProtectedFiles.writeTextFile(FileEncoding.DEFAULT, "[x]\r\n", path, ProtectedFiles.ACCESS_OWNER_ONLY, true);
    assertEquals("REGEDIT4\r\n[x]\r\n", Files.readString(dir.resolve("p.lic")));
    assertEquals("rw-------", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(dir.resolve("p.lic"))));
    assertEquals(1, dir.toFile().list().length);
  }
}
