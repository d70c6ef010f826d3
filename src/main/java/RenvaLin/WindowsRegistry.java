package RenvaLin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads values of the Windows registry (HKEY_CURRENT_USER), as the Windows proxy settings are kept there. */
class WindowsRegistry {

  /** The value under HKCU\key, or "" when it is not set or the registry cannot be read. */
  public static String readRegistryValue(String key, String name) {
    try {
      Process p = new ProcessBuilder("reg", "query", "HKCU\\" + key, "/v", name).redirectErrorStream(true).start();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        String line;
        while ((line = r.readLine()) != null) {
          String t = line.trim();
          if (t.startsWith(name + " ")) {
            String[] parts = t.split("\\s+", 3);
            if (parts.length == 3) {
              String v = parts[2];
              return v.startsWith("0x") ? String.valueOf(Long.parseLong(v.substring(2), 16)) : v;
            }
          }
        }
      }
    } catch (Exception ignored) {
    }
    return "";
  }
}
