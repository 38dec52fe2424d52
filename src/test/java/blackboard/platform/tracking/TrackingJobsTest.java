/*
 * Switches tracking with the registry key "tracking_ind", posts page-access events for a fresh
 * user and runs TrackingManagerTask to write them. It then runs PurgeApplicationTask with keep
 * windows counted back from today. The event helper builds the events, the data helper reads back
 * their data strings, and the purge helper configures and runs the purge task. The registry value
 * found at the start is restored in finally.
 */
package blackboard.platform.tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.tracking.persist.TrackingEventDbLoader;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Tracking: events posted while tracking is switched on are written by the tracking task; the
 * purge task removes the events older than the days it keeps.
 */
class TrackingJobsTest
{
  /**
   * A year above 0 dates the event 1 June of that year. A year of 0 leaves the timestamp as a new
   * TrackingEvent has it.
   */
  private static TrackingEvent event(User u, String data, int year)
  {
    TrackingEvent te = new TrackingEvent();
    te.setType(TrackingEvent.Type.PAGE_ACCESS);
    te.setUserId(u.getId());
    te.setInternalHandle("t8_handle");
    te.setData(data);
    te.setSessionId(1);
    if (year > 0)
    {
      te.setTimestamp(new GregorianCalendar(year, Calendar.JUNE, 1));
    }
    return te;
  }

  private static List<String> data(User u) throws Exception
  {
    // Sorted, so that the list comparisons do not depend on the order in which the loader returns
    // the rows.
    return TrackingEventDbLoader.Default.getInstance().loadByUserId(u.getId()).stream()
        .map(TrackingEvent::getData).sorted().collect(Collectors.toList());
  }

  private static void purge(int daysToKeep) throws Exception
  {
    TaskDescriptor td = new TaskDescriptor();
    Properties props = new Properties();
    // days_to_keep sets how many days back from today events are kept.
    props.setProperty("days_to_keep", String.valueOf(daysToKeep));
    td.setTaskProperties(props);
    td.setPeriod(60000L);
    PurgeApplicationTask task = new PurgeApplicationTask();
    task.init(td);
    // processVIExecution runs the purge at once after init, without the scheduler.
    task.processVIExecution();
  }

  @Test
  void eventsAreWrittenWhenTrackingIsOnAndOldOnesPurged() throws Exception
  {
    TestPlatform.start();
    String n = "t8t" + System.nanoTime();
    User u = new User();
    u.setUserName(n);
    u.setGivenName("Given");
    u.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(u);

    SystemRegistryEntryDbPersister regPersister = SystemRegistryEntryDbPersister.Default.getInstance();
    // Stays null when the key is missing, and that tells the finally block to delete the key
    // instead of writing a value back.
    String before = null;
    try
    {
      before = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("tracking_ind").getValue();
    }
    catch (KeyNotFoundException e)
    {
      // not set: tracking is off
    }
    TrackingEventManager mgr = TrackingEventManagerFactory.getInstance();
    try
    {
      // With "N" in force, the task run picks up the setting. The post below still returns true,
      // but "dropped" never appears among the stored events.
      regPersister.persist(new SystemRegistryEntry("tracking_ind", "N"));
      new TrackingManagerTask().run();
      assertTrue(mgr.postTrackingEvent(event(u, "dropped", 0)));

      // Switching to "Y" takes effect only after the next task run, which is why the run comes
      // before the posts.
      regPersister.persist(new SystemRegistryEntry("tracking_ind", "Y"));
      new TrackingManagerTask().run();
      assertTrue(mgr.postTrackingEvent(event(u, "now", 0)));
      assertTrue(mgr.postTrackingEvent(event(u, "in 2001", 2001)));
      assertTrue(mgr.postTrackingEvent(event(u, "in 2003", 2003)));
      // This run writes the three events posted since tracking was switched on, so all three are
      // read back.
      new TrackingManagerTask().run();
      assertEquals(List.of("in 2001", "in 2003", "now"), data(u));
    }
    finally
    {
      if (before == null)
      {
        regPersister.deleteByKey("tracking_ind");
      }
      else
      {
        regPersister.persist(new SystemRegistryEntry("tracking_ind", before));
      }
    }

    // events of the days kept stay; the days are counted back from today
    long daysSince2002 = (System.currentTimeMillis() - new GregorianCalendar(2002, Calendar.JANUARY, 1).getTimeInMillis()) / 86400000L;
    // Keeping the days since 1 Jan 2002 puts the cutoff at that date, so the 2001 event is purged
    // and the 2003 event stays.
    purge((int) daysSince2002);
    assertEquals(List.of("in 2003", "now"), data(u));
    // Taking 3 × 366 = 1098 days off moves the cutoff to about 3 Jan 2005, past 1 June 2003, so
    // only the undated "now" event stays.
    purge((int) daysSince2002 - 3 * 366);
    assertEquals(List.of("now"), data(u));
    assertFalse(data(u).contains("dropped"));
  }
}
