/*
 * Checks the path of integration log entries through the database and the Lucene index. Entries
 * are saved either through an integration's log, whose writer thread hands them to a database
 * listener, or directly through the log manager. Searches without text go to the database, and
 * searches with text go to the index. The index only sees entries after
 * DataIntegrationLogIndexProcessorTask has run, so each test runs it before any text search.
 * Purging by age or by integration must update the rows, the level counts and the index together,
 * and must leave other integrations alone.
 */
package blackboard.platform.dataintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.impl.DataIntegrationLogIndexProcessorTask;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Integration logs are written to the database, indexed with Lucene, searched by text and
 * by level, and purged by age.
 */
class DataIntegrationLogJobsTest
{
  /**
   * Dates the entry daysAgo days before now, so with a purge length of 30, an entry from 40 days
   * ago is removed and one from 0 days ago is kept.
   */
  private static DataIntegrationLogEntry entry(Id diId, LogLevel level, String message, int daysAgo)
  {
    DataIntegrationLogEntry e = new DataIntegrationLogEntry();
    Calendar date = Calendar.getInstance();
    date.add(Calendar.DAY_OF_MONTH, -daysAgo);
    e.setLogDate(date);
    e.setDataIntegrationId(diId);
    e.setLogLevel(level);
    e.setLogMessage(message);
    DataIntegrationLogManagerFactory.getInstance().saveDataIntegrationLog(e);
    return e;
  }

  /**
   * Takes an exact millisecond date, so a test can choose the date order independently of the
   * order in which entries are saved.
   */
  private static void entryAt(Id diId, String message, long millis)
  {
    DataIntegrationLogEntry e = new DataIntegrationLogEntry();
    Calendar date = Calendar.getInstance();
    date.setTimeInMillis(millis);
    e.setLogDate(date);
    e.setDataIntegrationId(diId);
    e.setLogLevel(LogLevel.INFORMATION);
    e.setLogMessage(message);
    DataIntegrationLogManagerFactory.getInstance().saveDataIntegrationLog(e);
  }

  @Test
  void logsAreWrittenIndexedSearchedAndPurged() throws Exception
  {
    TestPlatform.start();
    // The unique word makes text searches match only this run's entries.
    String word = "zq" + System.nanoTime();
    DataIntegration di = new DataIntegration();
    di.setName("T6 log " + word);
    di.setTypeHandle("t6-log");
    di.setIntegrationState(DataIntegration.IntegrationState.ACTIVE);
    di.setLogLevel(LogLevel.DEBUG);
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    // The second integration holds an entry with the same word, so the test can show that searches
    // and purges keep to the integration given.
    DataIntegration other = new DataIntegration();
    other.setName("T6 other " + word);
    other.setTypeHandle("t6-log");
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(other);
    DataIntegrationLogManager logs = DataIntegrationLogManagerFactory.getInstance();

    // the feed's log hands its lines (on its writer thread) to the registered database listener
    DataIntegrationLogFactory.getInstanceByDataIntegration(di).logInfo("user " + word + " processed");
    // The log line is written asynchronously, so the test polls up to 100 times at 100 ms, about
    // 10 s. It stops as soon as a row appears.
    for (int i = 0; i < 100 && logs.loadByDataIntegrationId(di.getId()).isEmpty(); i++)
    {
      Thread.sleep(100);
    }
    entry(di.getId(), LogLevel.ERROR, "course failed", 0);
    entry(di.getId(), LogLevel.WARNING, "old warning", 40);
    entry(other.getId(), LogLevel.INFORMATION, "group " + word + " processed", 0);

    // Three rows: the info line from the log plus the error and the warning. The other
    // integration's entry is not counted.
    assertEquals(3, logs.loadByDataIntegrationId(di.getId()).size());
    DataIntegrationLogCounts counts = logs.getLogCountsByDataIntegrationId(di.getId());
    assertEquals(1, counts.getInfoCount());
    assertEquals(1, counts.getErrorCount());
    assertEquals(1, counts.getWarningCount());
    // without text the database is searched: exact level, or that level and above
    assertEquals(1, logs.searchCount(null, di.getId(), LogLevel.ERROR, null, null, null, true));
    // With exact false, WARNING and above matches the warning and the error, giving 2, while the
    // info line is left out.
    assertEquals(2, logs.searchCount(null, di.getId(), LogLevel.WARNING, null, null, null, false));

    // with text the Lucene index is searched, once the index task has run
    new DataIntegrationLogIndexProcessorTask().execute();
    // Only the info line of this integration contains the word, so exactly one hit is expected.
    List<DataIntegrationLogEntry> found = logs.search(word, di.getId(), null, null, null, false, null, null);
    assertEquals(1, found.size());
    assertTrue(found.get(0).getLogMessage().contains(word));

    // entries older than the purge length go, and the counts follow; the index keeps the rest
    logs.cleanLogEntries(30);
    assertEquals(2, logs.loadByDataIntegrationId(di.getId()).size());
    assertEquals(0, logs.getLogCountsByDataIntegrationId(di.getId()).getWarningCount());
    // The matching entry was dated today, so it survives the purge and stays in the index.
    assertEquals(1, logs.search(word, di.getId(), null, null, null, false, null, null).size());

    logs.clearAndPurge(di.getId());
    assertEquals(0, logs.loadByDataIntegrationId(di.getId()).size());
    assertEquals(0, logs.getLogCountsByDataIntegrationId(di.getId()).getInfoCount());
    assertEquals(0, logs.search(word, di.getId(), null, null, null, false, null, null).size());
    // Purging di leaves the other integration's entry, which holds the same word, still
    // searchable.
    assertEquals(1, logs.search(word, other.getId(), null, null, null, false, null, null).size());
  }

  @Test
  void textSearchAndCountKeepToTheDataSetGiven() throws Exception
  {
    TestPlatform.start();
    String word = "zs57" + System.nanoTime();
    DataIntegration di = new DataIntegration();
    di.setName("T57 data set " + word);
    di.setTypeHandle("t6-log");
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    DataIntegrationLogManager logs = DataIntegrationLogManagerFactory.getInstance();
    // Two entries share a message and differ only in data set uid, so a data set filter should
    // halve the matches.
    for (String dataSet : new String[] { "a" + word, "b" + word })
    {
      DataIntegrationLogEntry e = new DataIntegrationLogEntry();
      e.setLogDate(Calendar.getInstance());
      e.setDataIntegrationId(di.getId());
      e.setLogLevel(LogLevel.INFORMATION);
      e.setLogMessage("user " + word + " processed");
      e.setDataSetUid(dataSet);
      logs.saveDataIntegrationLog(e);
    }
    new DataIntegrationLogIndexProcessorTask().execute();

    List<DataIntegrationLogEntry> found = logs.search(word, di.getId(), null, null, null, false, "a" + word, null);
    assertEquals(1, found.size());
    assertEquals(1, logs.searchCount(word, di.getId(), null, null, null, "a" + word, false));
    // A null data set applies no filter, so both entries count.
    assertEquals(2, logs.searchCount(word, di.getId(), null, null, null, null, false));
    logs.clearAndPurge(di.getId());
  }

  @Test
  void indexingGoesOnPastABatchEndAndSearchGivesEachEntryItsDate() throws Exception
  {
    TestPlatform.start();
    String word = "zr" + System.nanoTime();
    DataIntegration di = new DataIntegration();
    di.setName("T6 batch " + word);
    di.setTypeHandle("t6-log");
    DataIntegrationManagerFactory.getInstance().saveDataIntegration(di);
    DataIntegrationLogManager logs = DataIntegrationLogManagerFactory.getInstance();
    new DataIntegrationLogIndexProcessorTask().execute();

    // one entry more than a batch of 500: the entry saved first has the latest date, so by date it
    // comes after the batch's last entry, whose key is larger
    long now = System.currentTimeMillis();
    // Saved first but dated latest, at now+2.
    entryAt(di.getId(), "last " + word, now + 2);
    // 499 filler lines without the word, giving 501 entries in total with the two word entries.
    for (int i = 0; i < 499; i++)
    {
      entryAt(di.getId(), "line " + i, now);
    }
    // The 501st entry saved, dated now+1, sits just past the batch end.
    entryAt(di.getId(), "next " + word, now + 1);
    new DataIntegrationLogIndexProcessorTask().execute();

    List<DataIntegrationLogEntry> found = logs.search(word, di.getId(), null, null, null, false, null, null);
    // Both word entries must be found, each carrying its own date, now+1 and now+2. Comparing them
    // as a set ignores result order.
    assertEquals(Set.of(now + 1, now + 2),
                 found.stream().map(e -> e.getLogDate().getTimeInMillis()).collect(Collectors.toSet()));
    logs.clearAndPurge(di.getId());
  }
}
