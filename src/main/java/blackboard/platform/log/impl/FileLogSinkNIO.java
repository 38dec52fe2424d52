package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.BbConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.FileUtil;
import blackboard.util.PropertiesReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Logs the message to a file
 *
 */
public class FileLogSinkNIO implements LogSink, Runnable
{
  /**
   * Queue for processed messages
   */
  private QueuedLogger _logger;

  /**
   * Thread to write data
   */
  private Thread _thread;

  /**
   * The file being written to
   */
  private File _logFile;

  /**
   * File channel for write
   */
  private FileChannel _logFileChannel;

  /**
   * Byte buffer for write
   */
  private ByteBuffer _buf;

  /**
   * Flag to indicate that we are to close
   */
  private volatile boolean _closed = false;

  /**
   * A flag to determine if we can interrupt the thread
   */
  private volatile boolean _canInterrupt = false;

  /**
   * The buffer size
   */
  private static final int BUFFER_SIZE_BYTES = 2048;

  /**
   * The maximum number of messages to flush if any
   */
  private static final int MAX_MESSAGE_FLUSH_PER_REV = 100;

  /**
   * If the queue grows above this size then enough messages are flushed in a batch to bring it back down to this size
   */
  private static final int MAX_QUEUE_SIZE = 1000;

  private final static String _newline = System.getProperty("line.separator", "\n");

  /**
   * @see blackboard.platform.log.impl.LogSink#initLogSink(blackboard.platform.log.impl.QueuedLogger, blackboard.util.PropertiesReader,
   *      blackboard.platform.config.ConfigurationService)
   */
  public void initLogSink(QueuedLogger logger, PropertiesReader logDefProps,
      ConfigurationService configService) throws InitializationException
  {
    _logger = logger;
    _logFile = configService.resolveFile(logDefProps.getProperty("logFile"));

    String clusterId = System.getProperty("bbconfig.appserver.cluster.id");
    if (clusterId != null && clusterId.length() > 0)
    {
      // On a cluster, add the cluster id to the name of the log file

      String name = FileUtil.stripFileExtension(FileUtil.getFileName(_logFile.getName()));
      String ext = FileUtil.getFileExtension(_logFile);

      // The cluster id goes between the base name and the extension, so each node in a cluster
      // writes its own file.
      _logFile = new File(_logFile.getParentFile(), name + "-" + clusterId + ext);
    }

    // The unix user that will own a newly created log file
    PropertiesReader reader = new PropertiesReader(configService.getBbProperties());
    String unixUserName = reader.getProperty("bbconfig.unix.username");

    // Open the log file
    try
    {
      createLogFile(unixUserName);

      // add the utf8 byte order mask if the file is 0 bytes in size
      if (FileUtil.size(_logFile) == 0)
      {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(_logFile));
        FileUtil.addFileMarker(out, FileUtil.UTF_8_BOM_MARKERS);
        out.close();
      }

      // Append mode: every channel write goes to the end of the file, after any earlier content.
      FileOutputStream fos = new FileOutputStream(_logFile, true);
      _logFileChannel = fos.getChannel();

      _buf = ByteBuffer.allocate(BUFFER_SIZE_BYTES);
    }
    catch (Exception e)
    {
      throw new InitializationException("Error creating log file: " + e, e);
    }

    _thread = new Thread(this, "FileLogSinkNIO Daemon");
    _thread.setPriority(Thread.NORM_PRIORITY);
    // This is not a daemon thread, so the JVM does not exit until run() returns. stop() has to be
    // called.
    _thread.setDaemon(false);
  }

  /**
   * @see blackboard.platform.log.impl.LogSink#start()
   */
  public void start()
  {
    _thread.start();
  }

  /**
   * @see blackboard.platform.log.impl.LogSink#flush()
   */
  public void flush()
  {
    // No implementation
  }

  /**
   * @see blackboard.platform.log.impl.LogSink#stop()
   */
  public void stop()
  {
    // Set before the interrupt, so the loop sees it when the interrupted wait returns.
    _closed = true;
    try
    {
      // The thread is interrupted only while it is blocked waiting for a message, so a write in
      // progress is not cut off.
      synchronized (this)
      {
        if (_canInterrupt)
        {
          _thread.interrupt();
        }
      }
      if (_thread.isAlive())
      {
        // Waits until the queue has been drained and the thread has ended.
        _thread.join();
      }
      // Closing the channel also closes the stream it came from.
      _logFileChannel.close();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
    LogEntry logEntry = null;

    // After stop(), the loop keeps going until the queue is empty, so messages queued before
    // closing are still written.
    while (_closed == false || (_closed == true && _logger.numMessagesInQueue() > 0))
    {
      logEntry = null;
      try
      {
        try
        {
          synchronized (this)
          {
            // Do not start a wait that nothing would end once stop() has run
            if (_closed && _logger.numMessagesInQueue() == 0)
            {
              continue;
            }
            _canInterrupt = true;
          }
          // Pull the message off the queue or wait for a message to be added
          logEntry = _logger.removeNextMessage(true);

          synchronized (this)
          {
            _canInterrupt = false;
            // Clear an interrupt that came after the message was taken, so the write is not cut off
            Thread.interrupted();
          }
        }
        catch (InterruptedException ex)
        {
          _canInterrupt = false;
          // An interrupted wait writes nothing and goes back to re-check _closed.
          continue;
        }

        // Write the message to the log file
        write(logEntry.toString());

        // If we are not able to keep up then drain more of the queue in this pass
        int numToFlush = Math.min(_logger.numMessagesInQueue(), MAX_MESSAGE_FLUSH_PER_REV - 1);
        // Example: with 1500 queued, numToFlush starts at min(1500, 99) = 99 and becomes max(99,
        // 500) = 500, bringing the queue back to 1000.
        if (_logger.numMessagesInQueue() > MAX_QUEUE_SIZE)
        {
          System.out.println("WARNING: LOG QUEUE REACHED MAX -- NEED TO ADJUST CONFIG.  SIZE: "
              + _logger.numMessagesInQueue());

          numToFlush = Math.max(numToFlush, _logger.numMessagesInQueue() - MAX_QUEUE_SIZE);

          System.out.println("FLUSHING: " + numToFlush);
        }

        // Write out the additional queued messages
        for (int i = 0; i < numToFlush; i++)
        {
          logEntry = _logger.removeNextMessage(true);

          write(logEntry.toString());
        }
      }
      catch (Exception ex)
      {
      	// Setting _closed ends the loop once the queue is empty.
      	ex.printStackTrace();
        // Catch everything.  If the log file gets corrupted then this thread should die.
        _closed = true;
      }
    }

    _closed = true;
  }

  /**
   * Writes the string to the log file, adding a new line if the string does not already end with one.
   *
   * @param text
   */
  private void write(String text)
  {
    try
    {
      // The single buffer is reused for every call, so each write starts from position 0 with the
      // full capacity.
      _buf.clear();

      // Add a new line character if the log message does not have one already
      if (text.endsWith(_newline) == false)
      {
        text += _newline;
      }

      // Whether the text fits the buffer is decided by the encoded bytes, not by the characters.
      byte[] bytes = text.getBytes(BbConfig.ENCODING);

      // Can the entire buffer be pushed out to the file?
      int remainingSpace = _buf.remaining();
      if (bytes.length <= remainingSpace)
      {
        // We have room in the buffer to just add the buffer as-is
        _buf.put(bytes, 0, bytes.length);
        // Position 0 and limit bytes.length make the channel write exactly this message's bytes.
        _buf.rewind();
        _buf.limit(bytes.length);

        // Push it out to the file
        _logFileChannel.write(_buf);
      }
      else
      {
        // The text is too big to fit into our buffer.  Parse the bytes through the buffer, writing
        // to the file as we go

        int currentIdx = 0;
        // Example: 5000 bytes go out through the 2048-byte buffer as chunks of 2048, 2048 and 904.
        while (currentIdx < bytes.length)
        {
          // The last chunk shrinks to the bytes that are left.
          if (remainingSpace > (bytes.length - currentIdx))
          {
            // Write what we have left to the buffer and write to the file
            remainingSpace = bytes.length - currentIdx;
          }

          // Write to the buffer
          _buf.put(bytes, currentIdx, remainingSpace);
          _buf.rewind();
          _buf.limit(remainingSpace);

          // Write to the file
          _logFileChannel.write(_buf);

          _buf.clear();

          currentIdx += remainingSpace;
          remainingSpace = _buf.remaining();
        }
      }
    }
    catch (Exception ex)
    {
      // A failed write is printed and dropped; that message is lost and the thread carries on.
      ex.printStackTrace();
    }
  }

  private void createLogFile(String unixUserName) throws IOException, InterruptedException
  {
    if (!_logFile.exists())
    {
      _logFile.getParentFile().mkdirs();
      _logFile.createNewFile();
      String os = System.getProperty("os.name");
      // chown runs only on non-Windows systems, and only for a file just created here.
      if (-1 == os.toLowerCase().indexOf("windows"))
      {// chown log file to the configured unix user
        chownFile(_logFile, unixUserName);
      }
    }
  }

  private void chownFile(File logFile, String unixUserName) throws IOException, InterruptedException
  {
    // This string is only printed; the command actually run is the argument array below.
    String cmd = "chown " + unixUserName + " " + logFile.getAbsolutePath();

    System.out.println(cmd);

    Runtime rt = Runtime.getRuntime();
    // Pass the arguments separately so the user name and path are never split or reinterpreted
    Process proc = rt.exec(new String[] { "chown", String.valueOf(unixUserName), logFile.getAbsolutePath() });

    BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
    BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()));

    // Output is read only after the process has exited.
    proc.waitFor();
    String line = null;

    String buffer = "";
    while ((line = err.readLine()) != null)
    {
      buffer = buffer.concat(line);
    }
    while ((line = out.readLine()) != null)
    {
      buffer = buffer.concat(line);
    }

    err.close();
    out.close();

    System.out.println(buffer);
  }

}
