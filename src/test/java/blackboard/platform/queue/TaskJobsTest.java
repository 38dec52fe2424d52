/*
 * Exercises the platform's two job runners against a started test platform. Timer tasks are
 * registered with the task manager service under unique keys. Each run is observed through
 * latches, counters, last-started or last-completed times, or a marker file. Every registration is
 * undone in a finally block so a failed assertion does not leave a timer running, and application
 * tasks also drop the singleton lock named by their key. Queued operations are stored through the
 * queued task manager factory and then processed by a separately built manager with a short poll
 * interval, while the test polls the database through waitFor.
 */
package blackboard.platform.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.TaskException;
import blackboard.platform.impl.services.task.TaskManagerService;
import blackboard.platform.impl.services.task.TaskManagerServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.user.event.UserEventQueuedOperation;
import blackboard.test.TestPlatform;
import blackboard.util.singleton.Singleton;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The task manager runs a registered timer task, on its schedule and on demand; the queued
 * task manager stores a queued operation, hands it to a worker, runs it and records its status.
 */
class TaskJobsTest
{
  @Test
  void theTaskManagerRunsARegisteredTaskAndRecordsItsRuns() throws Exception
  {
    TestPlatform.start();
    TaskManagerService tm = TaskManagerServiceFactory.getInstance();
    // The key carries System.nanoTime so it does not collide with a registration left in the
    // shared task manager by another test or an earlier run.
    String key = "jobs-test-task-" + System.nanoTime();
    // Two counts: the first scheduled run and the forced run below both count down, so the await
    // at the end succeeds once both have happened.
    CountDownLatch runs = new CountDownLatch(2);
    TaskDescriptor td = new TaskDescriptor();
    td.setKey(key);
    // A zero delay makes the first run due at once, so waitFor does not have to sit out a
    // schedule.
    td.setDelay(0L);
    td.setTimerTask(new TimerTask()
    {
      @Override
      public void run()
      {
        runs.countDown();
      }
    });

    tm.registerTask(td);
    try
    {
      // After a completion time appears, a start time must also be recorded under the key, and the
      // descriptor read back must equal the one registered.
      assertTrue(waitFor(() -> tm.getLastCompletedByKey(key) != null));
      assertNotNull(tm.getLastStartedByKey(key));
      assertEquals(td, tm.getTaskDescriptor(key));
      tm.forceRunTask(key);
      assertTrue(runs.await(10, TimeUnit.SECONDS));
    }
    finally
    {
      // Unregistering in finally stops the timer even when an assertion fails, so it cannot keep
      // firing into later tests.
      tm.unRegisterTask(key);
    }
    // Once unregistered the key is unknown, so forcing it is expected to throw TaskException.
    assertThrows(TaskException.class, () -> tm.forceRunTask(key));
  }

  /**
   * A task registered again under its key runs only on its new schedule; a task whose schedule
   * properties give a time of day and no period, or an empty delay, is still scheduled.
   */
  @Test
  void aTaskRegisteredAgainOrWithoutAPeriodOrDelayRunsOnItsSchedule() throws Exception
  {
    TestPlatform.start();
    TaskManagerService tm = TaskManagerServiceFactory.getInstance();
    String key = "jobs-test-again-" + System.nanoTime();
    // An open-ended counter, because the first descriptor repeats every 100 ms until it is
    // replaced.
    AtomicInteger oldRuns = new AtomicInteger();
    // Three runs of the replacement show it is scheduled and repeating, not run once.
    CountDownLatch newRuns = new CountDownLatch(3);
    try
    {
      tm.registerTask(repeating(key, oldRuns::incrementAndGet));
      assertTrue(waitFor(() -> oldRuns.get() > 0));
      // Registering a second descriptor under the same key is expected to replace the first, so
      // the old counter must stop growing.
      tm.registerTask(repeating(key, newRuns::countDown));
      assertTrue(newRuns.await(10, TimeUnit.SECONDS));
      // The old counter is sampled, then 500 ms pass (five of its 100 ms periods); an old task
      // still scheduled would have added runs, so an unchanged count shows it was cancelled.
      int runsAfter = oldRuns.get();
      Thread.sleep(500);
      assertEquals(runsAfter, oldRuns.get());
    }
    finally
    {
      tm.unRegisterTask(key);
    }

    // Two delay values, a time of day "0:00" and an empty string, must each still lead to a run
    // when no period is set.
    for (String delay : new String[] { "0:00", "" })
    {
      String once = "jobs-test-once-" + System.nanoTime();
      CountDownLatch ran = new CountDownLatch(1);
      TaskDescriptor td = repeating(once, ran::countDown);
      // With the period cleared, the schedule comes from the delay property set next, on top of
      // the zero delay that repeating set.
      td.setPeriod(null);
      td.getTaskProperties().setProperty(TaskManagerService.XML_REGISTERED_DELAY, delay);
      try
      {
        tm.registerTask(td);
        // The message carries the delay so a failure shows which of the two cases did not run.
        assertTrue(ran.await(10, TimeUnit.SECONDS), "delay '" + delay + "'");
      }
      finally
      {
        tm.unRegisterTask(once);
      }
    }
  }

  /** A descriptor that runs the action at once and then every 100 ms. */
  private static TaskDescriptor repeating(String key, Runnable action)
  {
    TaskDescriptor td = new TaskDescriptor();
    td.setKey(key);
    // Each descriptor gets its own Properties object, which the second test writes the delay
    // property into.
    td.setTaskProperties(new Properties());
    td.setDelay(0L);
    td.setPeriod(100L);
    // The anonymous TimerTask adapts the Runnable, so callers can pass method references such as a
    // latch's countDown.
    td.setTimerTask(new TimerTask()
    {
      @Override
      public void run()
      {
        action.run();
      }
    });
    return td;
  }

  /**
   * Unlike Supplier, ok may throw checked exceptions, so checks can call loaders directly.
   */
  private interface Check
  {
    boolean ok() throws Exception;
  }

  /**
   * Polls up to 200 times with 100 ms sleeps (about 20 s) and stops early once the check holds.
   * The final call re-evaluates, so the result reflects the latest state: a check that first holds
   * on the fifth poll returns true after roughly 0.4 s.
   */
  private static boolean waitFor(Check check) throws Exception
  {
    for (int i = 0; i < 200 && !check.ok(); i++)
    {
      Thread.sleep(100);
    }
    return check.ok();
  }

  /** A manager of its own that polls the queue every 200 ms; the rest of its settings are the installation's. */
  private static QueuedTaskManager startFastManager() throws Exception
  {
    // The proxy forwards every ConfigurationService call to the real service, except getBbProperty
    // for the two keys in fast, which returns a 200 ms interval and no variation.
    ConfigurationService real = ConfigurationServiceFactory.getInstance();
    Map<String, String> fast = Map.of("blackboard.service.queuedtaskmanager.param.thread-sleep-interval", "200",
                                      "blackboard.service.queuedtaskmanager.param.thread-sleep-variation", "0");
    ConfigurationService config = (ConfigurationService) Proxy.newProxyInstance(
        ConfigurationService.class.getClassLoader(), new Class<?>[] { ConfigurationService.class },
        (proxy, m, args) -> m.getName().equals("getBbProperty") && fast.containsKey(args[0])
                            ? fast.get(args[0]) : m.invoke(real, args));
    // A new manager rather than the factory's shared one, so the short interval affects only this
    // test. It is initialised with the proxy before it is started.
    QueuedTaskManager qtm = new QueuedTaskManager();
    qtm.serviceInit(config);
    qtm.serviceStartup();
    return qtm;
  }

  @Test
  void queuedOperationsArePersistedRunAndLeaveTheirStatus() throws Exception
  {
    TestPlatform.start();
    // The loader reads QueueTask rows from the database, so the test sees the status the worker
    // writes.
    QueueTaskDbLoader loader = (QueueTaskDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getLoader(QueueTaskDbLoader.TYPE);
    // n makes the title, user id and session of this run unique.
    long n = System.nanoTime();

    // an operation whose class this installation lacks ends with errors, and its stack trace is kept
    QueueTask missing = new QueueTask();
    missing.setTitle("jobs-test-missing-" + n);
    missing.setType(QueueTask.Type.COURSE_COPY);
    // The task is added before any test manager runs, so it is expected to be stored as WAITING
    // with localhost as its entry node.
    QueuedTaskManagerFactory.getInstance().addTask(missing);
    QueueTask stored = loader.loadById(missing.getId());
    assertEquals(QueueTask.Status.WAITING, stored.getStatus());
    assertEquals("localhost", stored.getEntryNode());

    // a logout event is run and its task deleted at once
    QueueTask logout = UserEventQueuedOperation.createTask(Id.generateId(User.DATA_TYPE, "_" + (n % 100000) + "_1"),
                                                           "jobs-test-" + n, Calendar.getInstance(), "session-" + n);
    QueuedTaskManagerFactory.getInstance().addTask(logout);

    // The manager starts only after both tasks are stored, so its first polls find both waiting.
    QueuedTaskManager qtm = startFastManager();
    try
    {
      // Waits until the worker marks the task COMPLETE_ERRORS. The node, start and end dates and
      // the results text recorded by the worker are then checked.
      assertTrue(waitFor(() -> loader.loadById(missing.getId()).getStatus() == QueueTask.Status.COMPLETE_ERRORS));
      QueueTask failed = loader.loadById(missing.getId());
      assertEquals("localhost", failed.getProcessNode());
      assertNotNull(failed.getStartDate());
      assertNotNull(failed.getEndDate());
      assertTrue(failed.getResults().startsWith("An error occurred during process execution."), failed.getResults());
      assertTrue(failed.getResults().contains("ClassNotFoundException"), failed.getResults());

      // The logout task's row is expected to vanish once it runs, so a KeyNotFoundException from
      // loadById is the success signal and a loaded row means keep polling.
      assertTrue(waitFor(() -> {
        try
        {
          loader.loadById(logout.getId());
          return false;
        }
        catch (KeyNotFoundException e)
        {
          return true;
        }
      }));
    }
    finally
    {
      // Shutting down stops this manager's polling. The failed task's row stays after completion,
      // so it is deleted here, unlike the logout task.
      qtm.serviceShutdown();
      ((QueueTaskDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(QueueTaskDbPersister.TYPE)).deleteById(missing.getId());
    }
  }

  /**
   * An application task read from a task file and registered with the task manager runs its
   * command line on the timer's own thread, which has no context of its own, as the installation's
   * administrator, once per period: the singleton lock keeps the time of the last run.
   */
  @Test
  void anApplicationTaskRunsItsCommandOncePerPeriod(@TempDir Path dir) throws Exception
  {
    TestPlatform.start();
    String key = "jobs-test-app-" + System.nanoTime();
    Path ran = dir.resolve("ran");
    // The task file sets default-delay 0 and a period of 3600000 ms (one hour); parseConfigFile is
    // expected to turn these into a delay of 0 and that period. The command touches the marker
    // file.
    Path file = Files.writeString(dir.resolve("tasks.xml"),
        "<task-queue default-delay=\"0\"><task-entry key=\"" + key + "\">"
        + "<task classname=\"blackboard.platform.impl.services.task.ApplicationTask\"><properties>"
        + "<property name=\"command-line\">touch " + ran + "</property>"
        + "<property name=\"period\">3600000</property></properties></task></task-entry></task-queue>");
    TaskManagerService tm = TaskManagerServiceFactory.getInstance();
    try
    {
      TaskDescriptor td = TaskDescriptor.parseConfigFile(file.toFile()).get(0);
      assertEquals(key, td.getKey());
      assertEquals(Long.valueOf(0), td.getDelay());
      assertEquals(Long.valueOf(3600000), td.getPeriod());

      tm.registerTask(td);
      // The marker shows the command ran; the completion time may be recorded slightly later, so
      // it is awaited separately.
      assertTrue(waitFor(() -> Files.exists(ran)));
      assertTrue(waitFor(() -> tm.getLastCompletedByKey(key) != null));
      // With the marker deleted, the forced run must complete (its time changes) yet not recreate
      // the file, because the lock's last run time is within the hour-long period. The one-second
      // sleep gives a command that did start time to create it.
      Files.delete(ran);
      Calendar first = tm.getLastCompletedByKey(key);
      tm.forceRunTask(key);
      assertTrue(waitFor(() -> !first.equals(tm.getLastCompletedByKey(key))));
      Thread.sleep(1000);
      assertFalse(Files.exists(ran));
    }
    finally
    {
      tm.unRegisterTask(key);
      // The lock under the task key outlives the task, so it is closed and removed to keep this
      // run's time from blocking later runs with the same key.
      Singleton lock = SingletonManager.getInstance(key);
      lock.close();
      lock.removeLock();
    }
  }

  /**
   * A singleton operation runs as the administrator on a thread whose context has no user, and
   * leaves that context without a user again.
   */
  @Test
  void aSingletonOperationRunsAsTheAdministratorAndLeavesNoUserBehind() throws Exception
  {
    TestPlatform.start();
    String key = "jobs-test-singleton-" + System.nanoTime();
    AtomicReference<Object> seen = new AtomicReference<>();
    // A new thread is used so the operation runs on a thread whose context starts with no user.
    Thread t = new Thread(() -> {
      try
      {
        // The context is fetched once and read both inside execute and after it returns, so the
        // two readings compare the same context.
        Context ctx = ContextManagerFactory.getInstance().getContext();
        AtomicReference<String> during = new AtomicReference<>();
        SingletonManager.executeChecked(new SingletonOperation()
        {
          public String getLockId()
          {
            return key;
          }

          public int getInterval()
          {
            return 0;
          }

          public void execute()
          {
            during.set(ctx.getUser().getUserName());
          }
        });
        // The string is "administrator null" when the user name during execute was administrator
        // and getUser returns null afterwards.
        seen.set(during.get() + " " + ctx.getUser());
      }
      catch (Throwable e)
      {
        // Any Throwable is stored rather than lost on the worker thread, so the assertion on the
        // test thread fails and shows it.
        seen.set(e);
      }
    });
    try
    {
      t.start();
      // Joining before reading seen guarantees the worker's write is complete and visible.
      t.join();
      assertEquals("administrator null", seen.get());
    }
    finally
    {
      Singleton lock = SingletonManager.getInstance(key);
      lock.close();
      lock.removeLock();
    }
  }

  /**
   * An application task whose command writes more than a pipe holds before its last step still
   * runs that step: the task reads the command's output.
   */
  @Test
  void anApplicationTaskWhoseCommandPrintsMuchRunsToItsEnd(@TempDir Path dir) throws Exception
  {
    TestPlatform.start();
    String key = "jobs-test-chatty-" + System.nanoTime();
    Path ran = dir.resolve("ran");
    // The script writes 1,000,000 zero bytes to standard output, then 1,000,000 to standard error,
    // and only then touches the marker, so the marker appears only if both streams were drained.
    Path script = Files.writeString(dir.resolve("chatty.sh"),
        "head -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\ntouch " + ran + "\n");
    Path file = Files.writeString(dir.resolve("tasks.xml"),
        "<task-queue default-delay=\"0\"><task-entry key=\"" + key + "\">"
        + "<task classname=\"blackboard.platform.impl.services.task.ApplicationTask\"><properties>"
        + "<property name=\"command-line\">sh " + script + "</property>"
        + "<property name=\"period\">3600000</property></properties></task></task-entry></task-queue>");
    TaskManagerService tm = TaskManagerServiceFactory.getInstance();
    try
    {
      tm.registerTask(TaskDescriptor.parseConfigFile(file.toFile()).get(0));
      assertTrue(waitFor(() -> Files.exists(ran)));
    }
    finally
    {
      tm.unRegisterTask(key);
      Singleton lock = SingletonManager.getInstance(key);
      lock.close();
      lock.removeLock();
    }
  }
}
