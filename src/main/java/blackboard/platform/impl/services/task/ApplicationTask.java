package blackboard.platform.impl.services.task;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A Timer task for executing operating system commands.  Example configuration:
 *    <task-entry key="bb.blackboard.debugapplication">
 *      <task
 *         classname="blackboard.platform.impl.services.task.ApplicationTask"
 *      >
 *        <properties>
 *          <property name="command-line">d:\x.exe</property>
 *          <property name="delay">120000</property>
 *          <property name="calendar">01/01/2001 2:05 AM</property>
 *        </properties>
 *      </task>
 *    </task-entry>
 * All the configuration "properties" element to be passed to the method "init"
 * of the task, which is a subclass of {@link BbTimerTask}
 */
public class ApplicationTask extends BbTimerTask implements SingletonOperation {

  protected Properties _taskProps;
  protected String _szCmdLine;
  protected String _lockId;
  protected final static String CMD_LINE = "command-line";
  int _delayInterval;


  @Override
  public void init(TaskDescriptor td) {
    _taskProps = td.getTaskProperties();
    // A missing "command-line" property leaves an empty command, which Runtime.exec rejects inside
    // the worker thread, where it is only logged.
    _szCmdLine = _taskProps.getProperty(CMD_LINE, "");
    _lockId = td.getKey();
    // The period must be set; a task with no "period" property fails here with a
    // NullPointerException, and the millisecond value is narrowed to int.
    _delayInterval = td.getPeriod().intValue();
  }

  public int getInterval() {
    return _delayInterval;
  }

  public String getLockId() {
    return _lockId;
  }

  @Override
  public void run() {
    // Runs through SingletonManager so that execute() is what actually happens, keyed by
    // getLockId(), rather than launching the command directly.
    SingletonManager.execute(this);
  }


  /**
   * Runs the command on its own thread so the timer thread is not held; the process output is read
   * and discarded, and the process is waited for and released.
   */
  public class TaskThread implements Runnable {
    private String _commandLine;

    public TaskThread(String commandLine) {
      _commandLine = commandLine;
    }

    @Override
    public void run() {
      Process process = null;
      try {
        LogServiceFactory.getInstance().logInfo("Execution application task: {" + _commandLine + "}");
        process = Runtime.getRuntime().exec(_commandLine);
        process.getOutputStream().close();
        final InputStream errorStream = process.getErrorStream();
        Thread errorReader = new Thread(new Runnable() {
          @Override
          public void run() {
            drain(errorStream);
          }
        });
        errorReader.start();
        drain(process.getInputStream());
        process.waitFor();
        errorReader.join();
      } catch (Throwable t) {
        LogServiceFactory.getInstance().logError("Task failure.", t);
      } finally {
        if (process != null) {
          process.destroy();
        }
      }
    }

    private void drain(InputStream in) {
      byte[] buffer = new byte[4096];
      try {
        while (in.read(buffer) != -1) {
          // output is discarded
        }
      } catch (IOException e) {
        // stream ends when the process is released
      } finally {
        try {
          in.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }
  }

  // SingletonOperation interface
  public void execute() throws Exception {
    try {
      // A new thread per run, so a slow command never blocks later timer runs.
      Thread t = new Thread(new TaskThread(_szCmdLine));
      t.start();
    } catch (Throwable t) {
      LogServiceFactory.getInstance().logError(this.getClass().getName(), t);
    }
  }


}
