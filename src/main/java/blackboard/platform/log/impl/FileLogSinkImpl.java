package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.FileUtil.BbFileEncoding;
import blackboard.util.FileUtil;
import blackboard.util.IOUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.PropertiesReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Provides a logging destination that is a file. This log is active.
 */
public class FileLogSinkImpl implements LogSink, Runnable
{
  public static final String LOG_FILE = "logFile";

  /**
   * properties found in log def properties used to determine if logfile name should be renamed, based on cluster id.
   * If not specified, its defaulted to true.
   */
  public static final String RENAME_FOR_CLUSTER = "renameForCluster";

  public static final String CAN_LOGFILE_BE_RENAMED = "canLogFileBeRenamed";

  private QueuedLogger _logger;
  protected Thread _thread;
  private volatile boolean _closed = false;
  private File _logFile;
  private FileChannel _logFileChannel;
  private ByteBuffer _buf;

  public void initLogSink(QueuedLogger logger, PropertiesReader logDefProps, ConfigurationService configService)
  throws InitializationException
  {
    _logger = logger;

    // dynamic determination of file location based on properties
    _logFile = configService.resolveFile(logDefProps.getProperty(LOG_FILE));

    // Cluster renaming needs all three: renameForCluster absent or true, a non-empty cluster id
    // system property, and canLogFileBeRenamed absent or true. The id goes between the base name
    // and the extension, in the same directory.
    if (logDefProps.getBooleanProperty(RENAME_FOR_CLUSTER, true))
    {
      String clusterId = System.getProperty("bbconfig.appserver.cluster.id");
      if (clusterId != null && clusterId.length() > 0 && logDefProps.getBooleanProperty(CAN_LOGFILE_BE_RENAMED, true))
      {
        // insert a suffix
        String name = FileUtil.stripFileExtension(FileUtil.getFileName(_logFile.getName()));
        String ext = FileUtil.getFileExtension(_logFile);
        _logFile = new File(_logFile.getParentFile(), name + "-" + clusterId + ext);
      }
    }

    initialize();
  }

  public void initialize()
  throws InitializationException
  {
    try
    {
      initializeFileChannel();
      _buf = ByteBuffer.allocate(BUFFER_SIZE_BYTES);
      _closed = false;
    }
    catch (Exception e)
    {
      throw new InitializationException("Error creating log file: " + e, e);
    }
    // The thread is only created here, and start() launches it. Because it is non-daemon, it keeps
    // the JVM running until stop() ends the loop.
    _thread = new Thread(this, "FileLogSinkImpl (" + _logFile + ")");
    _thread.setPriority(Thread.NORM_PRIORITY);
    _thread.setDaemon(false);

  }

  /**
   * Initialize the log file if it does not yet exist.
   */
  private void initializeLogFile()
  throws IOException
  {
    boolean exists = _logFile.exists();
    if (!exists)
    {
      // first, create the parent dir if necessary
      File parentDir = _logFile.getParentFile();
      if (!parentDir.exists() && !parentDir.mkdirs())
        throw new IOException("Unable to create directory: " + parentDir);

      // then create the file
      FileUtil.createNewFile(_logFile, false);
    }

    // put a UTF-8 BOM on an empty log file
    if (0 == FileUtil.size(_logFile))
    {
      // The BOM is written only while the file is empty, so reopening an existing log never adds a
      // second one. This stream truncates, which is harmless at size zero.
      OutputStream out = null;
      try
      {
        out = new BufferedOutputStream(new FileOutputStream(_logFile));
        FileUtil.addFileMarker(out, BbFileEncoding.Utf8);
      }
      finally
      {
        IOUtil.silentClose(out);
      }
    }
  }

  /**
   * Initialize file channel.
   */
  private void initializeFileChannel()
  throws IOException
  {
    initializeLogFile();

    // Append mode keeps earlier content, including the BOM, and puts every write at the end of the
    // file.
    FileOutputStream fos = new FileOutputStream(_logFile, true);
    _logFileChannel = fos.getChannel();
  }

  public void start()
  {
    _thread.start();
  }

  /**
   * Flush everything in the queue. Since we are active, this is no-op.
   */
  public void flush()
  {
  }

  /* Stop the thread, then close the file. */
  public void stop()
  {
    // Closing is signalled first so the loop ends once the queue drains. Joining before the
    // channel is closed lets the last writes land. If the thread never started, only the channel
    // is closed.
    _closed = true;

    try
    {
      if (_thread.isAlive())
      {
        _logger.shutdown();
        _thread.join();
      }

      _logFileChannel.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  static private final int BUFFER_SIZE_BYTES = 8192;

  /**
   * The most messages to flush per revolution of the loop.
   */
  static private final int MAX_MESSAGE_FLUSH_PER_REV = 100;

  /**
   * The maximum size of the message queue before a catch-up flush is forced.
   */
  static private final int MAX_QUEUE_SIZE = 1000;

  public void run()
  {
    try
    {

      // After close, the loop keeps going until the queue is empty, so queued messages are written
      // before stop() returns.
      while (!_closed || (_closed && _logger.numMessagesInQueue() > 0))
      {

        LogEntry logEntry = null;

        try
        {

          logEntry = _logger.removeNextMessage();

          // A null entry goes straight back to the loop condition, which is how a close with an
          // empty queue is noticed.
          if (logEntry == null) continue;

          write(logEntry);

          // flush additional -- but not more than MAX_MESSAGE_FLUSH_PER_REV
          int numToFlush = Math.min(_logger.numMessagesInQueue(), MAX_MESSAGE_FLUSH_PER_REV - 1);

          // catchup as necessary -- queue reached max
          if (_logger.numMessagesInQueue() > MAX_QUEUE_SIZE)
          {
            System.out.println("WARNING: LOG QUEUE REACHED MAX -- " + "NEED TO ADJUST CONFIG.  SIZE: " + _logger
            .numMessagesInQueue());
            // Above 1000 queued, enough entries are written to bring the queue back to 1000. For
            // example, 1500 still queued gives 500 this pass instead of at most 99.
            numToFlush = Math.max(numToFlush, _logger.numMessagesInQueue() - MAX_QUEUE_SIZE);

            System.out.println("FLUSHING: " + numToFlush);
          }

          for (int i = 0; i < numToFlush; i++)
          {
            logEntry = _logger.removeNextMessage();
            write(logEntry);
          }

        }
        catch (java.lang.Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    finally
    {
      _closed = true;
    }
  }

  protected void write(LogEntry entry)
  {
    try
    {
      // Each entry starts from an empty buffer. Text longer than 8192 bytes is written in
      // buffer-sized chunks.
      _buf.clear();

      String text = entry.toString();

      /*
      * Ensure that there is a newline at the end of this log entry: the log entry can
      * omit it since FileOutputStream is not a character stream.
      */
      if (!text.endsWith(PlatformUtil.EOL()))
      {
        text = text + PlatformUtil.EOL();
      }

      // log files are written as UTF-8
      byte[] bytes = text.getBytes("UTF-8");

      int remaining = _buf.remaining();
      if (bytes.length <= remaining)
      {
        // no chunking needed
        writeBytes(bytes, 0, bytes.length);
      }
      else
      {
        // Chunks are buffer-sized except the last, so 20000 bytes go out as 8192, 8192 and 3616.
        // offset always advances by the full buffer size, which overshoots only after the last
        // chunk and ends the loop.
        for (int offset = 0; offset < bytes.length; )
        {
          if (remaining > bytes.length - offset)
          {
            // reduce to whatever remains
            remaining = bytes.length - offset;
          }

          writeBytes(bytes, offset, remaining);

          // writeBytes() may have modified the index so reset it
          _buf.clear();
          remaining = _buf.remaining();
          offset += remaining;
        }
      }

    }
    catch (java.nio.channels.ClosedByInterruptException cbe)
    {
      cbe.printStackTrace();
    }
    catch (java.lang.Exception e)
    {
      e.printStackTrace();
    }
  }

  private void writeBytes(byte[] bytes, int offset, int length)
  throws IOException
  {
    // setup the buffer and write the bytes out
    _buf.put(bytes, offset, length);
    // rewind() sets position to 0 and limit() sets it to the chunk length, so the channel writes
    // exactly the bytes just put. This relies on the buffer being cleared before put.
    _buf.rewind();
    _buf.limit(length);
    _logFileChannel.write(_buf);
  }
}
