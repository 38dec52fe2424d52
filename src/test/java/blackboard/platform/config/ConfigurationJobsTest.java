/*
 * Checks the configuration service and the file logging classes on a started test platform. The
 * first test compares values and resolved paths with a blackboard directory under the working
 * directory. The log tests write nanoTime-named files under that directory's logs folder and
 * delete them in finally blocks, while the archiver test works in a JUnit temporary directory so
 * rotation never touches the installation's own logs. One test swaps System.err to capture stack
 * traces and restores it on every path.
 */
package blackboard.platform.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.InitializationException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.FileLogSink6Impl;
import blackboard.platform.log.impl.FlushableLog;
import blackboard.platform.log.impl.LogArchiver;
import blackboard.platform.log.impl.QueuedLogger;
import blackboard.test.TestPlatform;
import blackboard.util.PropertiesReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration service merges the services file with bb-config.properties and
 * resolves files against the installation root; a file log writes what its verbosity lets
 * through; the log archiver rotates the dated logs into a zip.
 */
class ConfigurationJobsTest
{
  @Test
  void configurationValuesAndFilesComeFromTheInstallation() throws Exception
  {
    TestPlatform.start();
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    // Canonicalized so comparisons with the service's File results are not thrown off by relative
    // paths or symbolic links.
    File root = new File("blackboard").getCanonicalFile();

    assertEquals(root, config.getBlackboardDir());
    assertEquals("pgsql", config.getBbProperty("bbconfig.database.type"));   // bb-config.properties
    assertEquals("bb-services", config.getBbProperty("blackboard.service.log.param.defaultLog")); // services file
    // A missing key yields the supplied default instead of null.
    assertEquals("fallback", config.getBbProperty("bbconfig.no.such.key", "fallback"));
    assertEquals(new File(root, "content"), config.getSharedContentDir());
    // The property's relative path is resolved against the root, giving root/config/tasks.xml.
    assertEquals(new File(root, "config/tasks.xml"),
                 config.getConfiguredFile("blackboard.service.taskmanager.param.config", true));
    // The bindings property resolves to exactly one existing file.
    File[] bindings = config.getConfiguredFiles("blackboard.service.persistence.param.bindings", true);
    assertEquals(1, bindings.length);
    assertTrue(bindings[0].isFile());

    // An undefined key and a path to a file that does not exist both fail with
    // InitializationException rather than returning null.
    assertThrows(InitializationException.class, () -> config.getConfiguredFile("bbconfig.no.such.key", false));
    assertThrows(InitializationException.class, () -> config.resolveFile("config/no-such-file.xml", true));
  }

  @Test
  void aFileLogWritesTheMessagesItsVerbosityLetsThrough() throws Exception
  {
    TestPlatform.start();
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    long n = System.nanoTime();
    String name = "jobs-test-" + n;
    File file = new File(config.getBlackboardDir(), "logs/" + name + ".txt");
    try
    {
      // At WARNING verbosity, only the error and warning of the four messages below should reach
      // the file.
      LogServiceFactory.getInstance().defineNewFileLog(name, "logs/" + name + ".txt", LogService.Verbosity.WARNING, false);
      Log log = LogServiceFactory.getInstance().getConfiguredLog(name);
      log.logError("error " + n);
      log.logWarning("warning " + n);
      log.logInfo("info " + n);
      log.logDebug("debug " + n);
      ((FlushableLog) log).close();

      // The file is read only after close, so queued or buffered messages have reached the disk.
      byte[] bytes = Files.readAllBytes(file.toPath());
      // Only the first of the mark's three bytes is checked.
      assertEquals(0xEF, bytes[0] & 0xFF);   // UTF-8 byte order mark
      String text = new String(bytes, StandardCharsets.UTF_8);
      assertTrue(text.contains("error " + n), text);
      assertTrue(text.contains("warning " + n), text);
      assertFalse(text.contains("info " + n), text);
      assertFalse(text.contains("debug " + n), text);
    }
    finally
    {
      // Removes the log file even when an assertion fails, so runs do not pile up files in the
      // installation's logs folder.
      file.delete();
    }
  }

  @Test
  void aFileLogSinkGoesOnWritingAfterTheLogFileCouldNotBeOpenedOnce() throws Exception
  {
    TestPlatform.start();
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    long n = System.nanoTime();
    String name = "jobs-test-sink6-" + n;
    File file = new File(config.getBlackboardDir(), "logs/" + name + ".txt");
    // The sink gets its settings from a properties reader: the log path relative to the root and
    // the verbosity in its external string form.
    PropertiesReader def = new PropertiesReader();
    def.setProperty("logFile", "logs/" + name + ".txt");
    def.setProperty("verbosity", LogService.Verbosity.WARNING.toExternalString());
    // The failure may surface after logError returns, which is why the test polls System.err below
    // rather than checking once.
    QueuedLogger log = new QueuedLogger(name, new FileLogSink6Impl(), def, config, null);
    PrintStream err = System.err;
    ByteArrayOutputStream traces = new ByteArrayOutputStream();
    try
    {
      // for a while a folder stands where the log file was, so the sink cannot open it
      Files.delete(file.toPath());
      // The delete just before needs the log file to exist already; a directory under the same
      // name then makes opening the file for writing fail.
      Files.createDirectory(file.toPath());
      // An autoflushing stream over a buffer captures the sink's stack trace, which names the file
      // path the test looks for.
      System.setErr(new PrintStream(traces, true));
      log.open();
      log.logError("while the file is away " + n);
      // Polls up to 200 times at 50 ms, about ten seconds, until the captured output mentions the
      // file path.
      for (int i = 0; i < 200 && !traces.toString().contains(file.getPath()); i++)
      {
        Thread.sleep(50);
      }
      // Restored before asserting so a failure message goes to the real System.err.
      System.setErr(err);
      assertTrue(traces.toString().contains(file.getPath()), traces.toString());

      // With the directory removed the next write can recreate the file; the sink has to retry
      // opening instead of staying failed.
      Files.delete(file.toPath());
      log.logError("after the file is back " + n);
      log.close();
      assertTrue(file.isFile(), "nothing was written after the failed open");
      assertTrue(Files.readString(file.toPath()).contains("after the file is back " + n));
    }
    finally
    {
      System.setErr(err);
      // Closes only when still open, since the normal path has already closed the logger.
      if (log.isOpen())
      {
        log.close();
      }
      file.delete();
    }
  }

  @Test
  void theArchiverZipsAndRemovesRotatedLogsAndKeepsTodaysAndCurrentOnes(@TempDir Path root) throws Exception
  {
    TestPlatform.start();
    // Today's date in the yyyy-MM-dd form used in the rotated log names, so today's log can be
    // told apart from older ones.
    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    Path logs = Files.createDirectories(root.resolve("logs"));
    Files.createDirectories(logs.resolve("httpd"));
    // A log dated on an earlier day, which is expected to be zipped and deleted.
    Path old = Files.writeString(logs.resolve("bb-services-log-2020-01-31.txt"), "old");
    Path todays = Files.writeString(logs.resolve("bb-services-log-" + today + ".txt"), "today");
    // The undated current log, which must stay in place.
    Path current = Files.writeString(logs.resolve("bb-services-log.txt"), "current");
    // A file under httpd, which is archived but only truncated.
    Path apache = Files.writeString(logs.resolve("httpd/error_log"), "apache");

    // run returns the zip it wrote, which is expected in logs/archives.
    File zip = new LogArchiver(root.toFile()).run();

    assertEquals(logs.resolve("archives").toFile(), zip.getParentFile());
    try (ZipFile z = new ZipFile(zip))
    {
      // Names are sorted so the comparison does not depend on the order the archiver wrote them;
      // they keep the logs/ prefix relative to the root.
      List<String> names = Collections.list(z.entries()).stream().map(ZipEntry::getName).sorted().toList();
      assertEquals(List.of("logs/bb-services-log-2020-01-31.txt", "logs/httpd/error_log"), names);
      assertEquals("old", new String(z.getInputStream(z.getEntry("logs/bb-services-log-2020-01-31.txt")).readAllBytes(),
                                     StandardCharsets.UTF_8));
    }
    assertFalse(Files.exists(old));
    assertTrue(Files.exists(todays));
    assertTrue(Files.exists(current));
    assertEquals(0, Files.size(apache));   // truncated, not removed
  }
}
