/*
 * Drains a QueuedLogger's queue into one text file on a background thread. initLogSink must run
 * first: it settles the target file, adding the cluster id when one is set. It then creates the
 * file, hands it to the configured Unix user on non-Windows hosts, writes a UTF-8 byte order mark
 * into an empty file and builds the worker thread. start() launches the worker, whose run() loop
 * takes entries in batches and appends them, opening and closing the file on every pass. stop()
 * sets the shared volatile _closed flag, wakes the worker if it is waiting, and joins it.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.PropertiesReader;
import blackboard.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileLogSink6Impl implements LogSink, Runnable
{
  private QueuedLogger    _logger;

  private Thread _thread;
  private File _logFile;
  /**
   * Set by stop(), and by run() on a failure that is not an IOException; once true, run() skips
   * pacing and leaves the loop as soon as the queue is empty.
   */
  private volatile boolean _closed = false;
  /**
   * True only while the worker is in a blocking take or a pacing sleep, so stop() interrupts it
   * only at those points.
   */
  private volatile boolean _canInterrupt = false;

  private static final int BUFFER_SIZE_BYTES = 2048;
  /**
   * Normal cap per pass: the first blocking take plus up to 99 more entries.
   */
  private static final int MAX_MESSAGE_FLUSH_PER_REV = 100;
  private static final int MIN_SLEEP_BETWEEN_WRITES_MILLIS = 500;
  /**
   * Queue length above which a pass writes past the normal cap, so the backlog shrinks back toward
   * this size.
   */
  private static final int MAX_QUEUE_SIZE = 1000;


  public void initLogSink(QueuedLogger logger, PropertiesReader logDefProps, ConfigurationService configService)
                   throws InitializationException
  {
    _logger = logger;
    _logFile = configService.resolveFile(logDefProps.getProperty("logFile"));


    // if this is a clustered situation, we want to differentiate this log by putting the clusterNodeId in the filename
    String clusterId = System.getProperty("bbconfig.appserver.cluster.id");
    // An unset or empty cluster id keeps the configured name; otherwise the id is joined to the
    // stripped base name with a hyphen, followed by the extension value, in the same directory.
    if (clusterId != null && clusterId.length() > 0) {
      String name = FileUtil.stripFileExtension(FileUtil.getFileName(_logFile.getName()));
      String ext = FileUtil.getFileExtension(_logFile);
      _logFile = new File(_logFile.getParentFile(), name + "-" + clusterId + ext);
    }

    // look up the unix user that should own a newly created log file
    PropertiesReader reader = new PropertiesReader(configService.getBbProperties());
    String unixUserName = reader.getProperty("bbconfig.unix.username");

    try
    {
      createLogFile(unixUserName);

      // start an empty log file with the UTF-8 byte order mark
      if (FileUtil.size(_logFile) == 0)
      {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(_logFile));
        FileUtil.addFileMarker(out, FileUtil.UTF_8_BOM_MARKERS);
        out.close();
      }
    }
    catch (Exception e)
    {
      throw new InitializationException("Error creating log file: " + e, e);
    }

    _thread = new Thread(this, "FileLogSink6Impl Daemon");
    _thread.setPriority(Thread.NORM_PRIORITY);
    // Non-daemon, so the JVM does not exit while the worker is alive; the thread is only built
    // here and runs once start() is called.
    _thread.setDaemon(false);
  }




  public void start()
  {
    _thread.start();
  }


  public void flush()
  {
    // no-op in this implementation
  }


  public void stop()
  {
    _closed = true;

    try
    {
      // Checking _canInterrupt under the lock the worker holds while arming it means either a
      // waiting worker is interrupted or the worker sees _closed first and never starts the wait.
      synchronized(this)
      {
        if(_canInterrupt)
          _thread.interrupt();
      }

      // If start() was never called the thread is not alive and no join happens; otherwise this
      // returns only after the queue has drained.
      if(_thread.isAlive())
        _thread.join();
    }
    catch(InterruptedException e)
    {
      e.printStackTrace();
    }
  }


  public void run()
  {
    long lastFileAccess = System.currentTimeMillis();

    // Keeps looping after stop() until every queued entry is written, so closing drains the queue
    // rather than dropping it.
    while (!_closed || (_closed && (_logger.numMessagesInQueue()) > 0))
    {
      Writer writer = null;
      LogEntry logEntry = null;

      try
      {
        try
        {
          synchronized(this)
          {
            // Do not start a wait that nothing would end once stop() has run
            if(_closed && _logger.numMessagesInQueue() == 0)
              continue;
            _canInterrupt = true;
          }
          logEntry = _logger.removeNextMessage(true);
          _canInterrupt = false;
        }
        catch(InterruptedException ignored)
        {
          _canInterrupt = false;
          continue;
        }
        // pace ourselves -- make sure we don't access the log file any more frequently than every half second.
        long timeSinceLastWrite = System.currentTimeMillis() - lastFileAccess;
        // Example: the last close happened 200 ms ago, so the worker sleeps 300 ms; an interrupted
        // sleep goes straight on to the write.
        if (timeSinceLastWrite < MIN_SLEEP_BETWEEN_WRITES_MILLIS && !_closed)
        {
          try
          {
            _canInterrupt = true;
            Thread.sleep(MIN_SLEEP_BETWEEN_WRITES_MILLIS - timeSinceLastWrite);
            _canInterrupt = false;
          }
          catch (InterruptedException ignored)
          {
            _canInterrupt = false;
          }
        }

        // Append mode, opened and closed on each pass, so the file is not held open between
        // batches.
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_logFile.getAbsolutePath(), true), "UTF-8"),
                                    BUFFER_SIZE_BYTES);
        writer.write(logEntry.toString());
        writer.write(PlatformUtil.EOL());

        // Example: 250 left after the first take gives min(250, 99) = 99, so the pass writes 100;
        // with 1500 left the branch below raises it to 1500 - 1000 = 500.
        int numToFlush = Math.min(_logger.numMessagesInQueue(), MAX_MESSAGE_FLUSH_PER_REV - 1);

        if (_logger.numMessagesInQueue() > MAX_QUEUE_SIZE)
        {
          System.out.println("WARNING: LOG QUEUE REACHED MAX -- NEED TO ADJUST CONFIG.  SIZE: " + _logger.numMessagesInQueue());
          numToFlush = Math.max(numToFlush, _logger.numMessagesInQueue() - MAX_QUEUE_SIZE);
          System.out.println("FLUSHING: " + numToFlush);
        }

        for (int i = 0; i < numToFlush; i++)
        {
          logEntry = _logger.removeNextMessage(true);
          writer.write(logEntry.toString());
          writer.write(PlatformUtil.EOL());
        }
        writer.flush();

      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // An I/O error only skips this pass. Any other error marks the sink closed, which drops
        // pacing; the loop still runs while entries remain queued.
        if (!(ex instanceof IOException))
          _closed = true;
      }
      finally
      {
        if (writer != null)
        {
          try
          {
            writer.flush();
          }
          catch(IOException ignored)
          {
            ignored.printStackTrace();
          }
          try
          {
            writer.close();
            // Only a successful close resets the pacing clock.
            lastFileAccess = System.currentTimeMillis();
          }
          catch(IOException ignored)
          {
            ignored.printStackTrace();
          }
        }
      }
    }

    _closed = true;
  }


  private void createLogFile(String unixUserName) throws IOException, InterruptedException
  {
    // An existing file is left as it is, owner included.
    if (!_logFile.exists())
    {
      _logFile.getParentFile().mkdirs();
      FileUtil.createNewFile(_logFile, false);

      // only issue this command if we're not running windows ...
      if (!PlatformUtil.osIsWindows())
        chownFile(_logFile, unixUserName);
    }
  }


  private void chownFile(File logFile, String unixUserName) throws IOException, InterruptedException
  {
    // String.valueOf passes a null user name as the text null instead of throwing.
    String[] cmd = { "chown", String.valueOf(unixUserName), logFile.getAbsolutePath() };

    Runtime rt = Runtime.getRuntime();
    Process proc = rt.exec(cmd);

    BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
    BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
    String line;

    // Waits for chown to exit before reading its output; any collected text goes to standard out,
    // and the exit code raises no exception.
    proc.waitFor();
    String buffer = "";

    // consume the rest of the input pipeline
    while ((line = err.readLine()) != null )
        buffer += line;

    while ((line = out.readLine()) != null )
        buffer += line;

    err.close();
    out.close();

    if (!StringUtil.isEmpty(buffer))
        System.out.println(buffer);
  }
}
