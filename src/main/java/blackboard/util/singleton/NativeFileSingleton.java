package blackboard.util.singleton;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CalendarUtil;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Calendar;

/**
 * A lock file is generated on the underlying native filesystem which holds a lock until
 * the singleton has been closed. This lock file is persistent, and can be used to
 * produce a shared locking mechanism for multiple Java processes on the same
 * Operating System. The lock file also stores the last execution time.
 */
public class NativeFileSingleton extends AbstractSingleton
{
  /**
   * The same pattern both writes and parses the stamp. Changing it makes stamps already in lock
   * files unparseable.
   */
  private static final String CALENDAR_FORMAT = "yyyyy.MMMMM.dd GGG hh:mm:ss.SSS aaa Z";

  private final String _lockFile;
  private State _state = Singleton.State.Unlocked;
  private FileLock _lock;
  private FileChannel _channel;
  protected Calendar _lastExecuted = null;

  /**
   * Construct a File Singleton check.
   */
  protected NativeFileSingleton()
  {
    this(null);
  }

  protected NativeFileSingleton(final String lockFile)
  {
    _lockFile = lockFile;

    // A separator would name a path below the locks directory instead of a plain file. Only a
    // warning is logged, and the name is still used.
    if (null != lockFile && lockFile.contains(File.separator))
      LogServiceFactory.getInstance().logWarning("Invalid lock filename specified: \"" + lockFile + "\"");
  }

  /**
   * If true, the singleton has been granted the right to perform the operation
   * to which is has established exclusion. This means your code can perform
   * synchronous execution without the use of synchronized blocks.
   *
   * @return whether this object can be performed synchronously (still valid, it may be
   *         a false "positive" because another process may have recently mailformed the lock.
   */
  public boolean isLockGranted()
  {
    // FileLock.isValid turns false once the lock is released or its channel is closed.
    return (State.Locked == _state && _lock.isValid());
  }

  /**
   * Sets the singleton in a locked state. If this singleton is already open, true is
   * returned; if the lock is held elsewhere, false is returned.
   *
   * @return whether the singleton has been granted the right
   */
  @Override
  public boolean open()
  {
    // This instance already holds the file lock.
    if (null != _lock)
      return true;

    try
    {
      final File lockFile = createLockFile();
      // Mode "rw" is needed so the stamp can be written back into the same file later.
      _channel = new RandomAccessFile(lockFile, "rw").getChannel();

      try
      {
        // tryLock does not block. It returns null when another process holds the lock.
        _lock = _channel.tryLock();
      }
      catch (OverlappingFileLockException e)
      {
        // Then there is a lock for this file in our VM already; _lock stays
        // null and the lock is not granted.
      }

      if (null == _lock)
      {
        // The lock is held elsewhere. Close the channel and return false.
        _channel.close();
        return false;
      }

      try
      {
        //Read in the stored time stamp of the last execution
        final ByteBuffer dst = ByteBuffer.allocate((int)_channel.size());
        // The file holds only a short stamp, so an int-sized buffer is enough. Reading at position
        // 0 leaves the channel position unchanged.
        _channel.read(dst, 0);

        // Decoded with the default charset, matching the getBytes call used when writing.
        final String stmp = new String(dst.array());

        // An empty file, as on first creation, means the task has never run.
        if (StringUtil.notEmpty(stmp))
          _lastExecuted = parseTimestamp(stmp);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logWarning("Unable to obtain lock", e);
        close();
        return false;
      }

      _state = State.Locked;
      return true;
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logDebug("establishLock", exc);
      if (null != _channel)
      {
        try
        {
          _channel.close();
        }
        catch (IOException io)
        {
          LogServiceFactory.getInstance().logDebug("channel close failed", io);
        }
      }
      return false;
    }
  }

  private File createLockFile() throws IOException
  {
    final File lockFile = getLockFile();

    // create the lock file if it doesn't exist
    FileUtil.createNewFile(lockFile, true);

    return lockFile;
  }
  
  private File getLockFile() throws IOException
  {
	final File file = ConfigurationServiceFactory.getInstance().getSharedContentDir();
	// Lock files live in a "locks" directory under the shared content directory, which is created
	// on first use.
	final File lockDir = new File(file, "locks");
	
	if (!lockDir.exists() && !lockDir.mkdirs())
	{
	  throw new IOException("Unable to create locks directory "+lockDir);
	}

	// An empty name, such as the one given to SingletonManager.UNLOCKED, fails here, so open
	// returns false for it.
	if(StringUtil.isEmpty(_lockFile))
      throw new IOException("Invalid lock filename specified (null)");
	
    final File lockFile = new File(lockDir, _lockFile);
    return lockFile;
  }

  /**
   * True if the interval of executing this operation has expired.
   *
   * @return whether the operation should be executed based upon the expression interval and the
   *         last execution time.
   */
  public boolean isIntervalOk(final int interval)
  {
    if (null == _lastExecuted)
      return true;

    // Cloned so that adding the interval does not change _lastExecuted. A 30-second grace follows,
    // as in the cache lock.
    final Calendar nextExecuteAt = (Calendar)_lastExecuted.clone();
    nextExecuteAt.add(Calendar.MILLISECOND, interval);

    final Calendar now = Calendar.getInstance();

    // compare against right now + 30 seconds
    now.add(Calendar.SECOND, 30);

    return (nextExecuteAt.compareTo(now) <= 0);
  }

  /**
   * Close the singleton and unlock it.
   */
  @Override
  public void close()
  {
    if (null == _lock)
      return;

    try
    {
      // Release the lock and close the channel.
      _lock.release();
      // Cleared right after release, so a second close returns early.
      _lock = null;

      _channel.close();
      _state = State.Unlocked;
    }
    catch (IOException io)
    {
      LogServiceFactory.getInstance().logDebug("lock release failed", io);
    }
  }

  /**
   * User cannot remove the lock for this singleton if it
   * is still in use (open).
   */
  @Override
  public void removeLock()
  {
    if (_state != Singleton.State.Unlocked)
      throw new IllegalStateException("Can't remove lockfile when singleton is still open");

    try
    {
      final File lockFile = getLockFile();
      FileUtil.delete(lockFile);
    } catch (final IOException e)
    {
      LogServiceFactory.getInstance().logError("lock deletion failed for " + _lockFile, e);
    }
  }

  public void updateExecutionTime(final Calendar executionTime)
  {
    // Only the lock holder writes the stamp.
    if (null == _lock)
      return;

    _lastExecuted = executionTime;
    final String stmp = generateTimestamp(_lastExecuted);

    try
    {
      final ByteBuffer b = ByteBuffer.wrap(stmp.getBytes());
      _channel.write(b, 0);
      // force(true) pushes both content and metadata to disk, so the stamp outlives a crash before
      // close.
      _channel.force(true);
    }
    catch (Exception e)
    {
      // A failed write is only logged. The in-memory time has already been updated.
      LogServiceFactory.getInstance().logDebug("channel write failure", e);
    }
  }

  public Calendar getExecutionStamp()
  {
    return _lastExecuted;
  }

  protected String generateTimestamp(final Calendar timestamp)
  {
    return CalendarUtil.calendarToString(timestamp, CALENDAR_FORMAT);
  }

  private Calendar parseTimestamp(final String timestamp)
  {
    return CalendarUtil.stringToCalendar(timestamp, CALENDAR_FORMAT);
  }
}
