package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoggingTest {
  @TempDir
  Path dir;

  @Test
  void theFileWorkerRollsTheLogOverAndKeepsTheBackupsAsked() throws Exception {
    MessageLogger log = new MessageLogger("driver", "driver.log", 1);
    log.setDirectory(dir.toString());
    log.setMaxFileSize(200);
    log.setMaxBackups(2);
    log.setPrefix("[c1] ");
    for (int i = 0; i < 20; i++) {
      log.logMessageArgs(2, "row {0} of {1}", new String[] { String.valueOf(i), "20" }, true);
    }
    log.flush();
    List<String> last = Files.readAllLines(dir.resolve("driver.log"));
    assertTrue(last.get(last.size() - 1).matches("\\[c1\\] \\d{4}-\\d\\d-\\d\\dT[0-9:.]+[-+]\\d{4}\t2\trow 19 of 20"), last.toString());
    assertEquals(List.of("driver.log", "driver.log.1", "driver.log.2"), List.of(dir.toFile().list()).stream().sorted().toList());
    for (File f : dir.toFile().listFiles()) {
      assertTrue(f.length() <= 200, f + " " + f.length());
    }
  }

  @Test
  void otherWorkersWriteToABufferedFileTheConsoleAMessageSinkOrOnlyTheListener() throws Exception {
    MessageLogger buffered = new MessageLogger("b", "b.log", 2);
    buffered.setDirectory(dir.toString());
    buffered.log(1, "\tindented");
    buffered.flush();
    assertTrue(Files.readString(dir.resolve("b.log")).matches("\t\\d{4}-.*\t1\tindented\\R"));

    Vector<String> seen = new Vector<String>();
    MessageLogger custom = new MessageLogger("c", "sink", 5);
    custom.setSink((severity, info) -> seen.add(severity + ":" + info));
    custom.logMessage(3, "a {0}", new String[] { "b" }, "t1", "u1", false);
    custom.log(4, "plain");
    custom.joinThread();
    assertTrue(seen.size() == 2 && seen.get(0).equals("3:a b") && seen.get(1).matches("4:\\d{4}-.*\t4\tplain"), seen.toString());

    Vector<String> heard = new Vector<String>();
    MessageLogger listenerOnly = new MessageLogger("l", "x", 3);
    listenerOnly.setListener((text, level) -> heard.add(level + ":" + text));
    listenerOnly.log(1, "no timestamp with a listener");
    listenerOnly.flush();
    assertEquals(List.of("1:no timestamp with a listener"), heard);

    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut(new PrintStream(console, true));
    try {
      MessageLogger stdout = new MessageLogger("o", "STDOUT", 4);
      stdout.log(2, "to the console, as given");
      stdout.flush();
    } finally {
      System.setOut(out);
    }
    assertEquals("to the console, as given", console.toString().trim());

    MessageLogger filtered = new MessageLogger("f", "f.log", 1);
    filtered.setFilters("SqlEngine;Storage");
    assertTrue(filtered.matchesFilter("Storage"));
    assertFalse(filtered.matchesFilter("Cache"));
    assertFalse(new MessageLogger("n", "", 1).matchesFilter("Storage"));
  }

  @Test
  void loggedAndLimitedStreams() throws Exception {
    ByteArrayOutputStream target = new ByteArrayOutputStream();
    StringBuilder copy = new StringBuilder();
    LoggingOutputStream out = new LoggingOutputStream(target, (tag, data, off, len) -> copy.append(tag).append('>')
        .append(new String(data, off, len, "UTF-8")).append('|'), "req");
    out.write("GET /".getBytes("UTF-8"));
    out.write('!');
    out.close();
    assertEquals("GET /!", target.toString("UTF-8"));
    assertEquals("req>GET /|req>!|", copy.toString());

    byte[] data = "0123456789".getBytes("UTF-8");
    assertEquals("345", new String(new LimitedInputStream(new ByteArrayInputStream(data), 3, 3, true).readAllBytes(), "UTF-8"));
    assertEquals("89", new String(new LimitedInputStream(new ByteArrayInputStream(data), 8, -1, true).readAllBytes(), "UTF-8"));
    assertThrows(java.io.IOException.class, () -> new LimitedInputStream(new ByteArrayInputStream(data), 20, 1, true).read());
  }
}
