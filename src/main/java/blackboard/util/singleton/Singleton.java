package blackboard.util.singleton;

import java.util.Calendar;

/**
 * The singleton interface should be utilized in situations where you want the guarantee
 * that an operation, regardless of access from threads and JVMs, has only a single
 * instance of being performed at a given time.<br/><br/>
 *
 * A singleton lock is a mutex having a beginning boundary ({@link #open()}) and an end
 * boundary ({@link #close()}) in which the lock is active, and should be released as soon
 * as possible. The code between these boundaries should only run if
 * {@link #isLockGranted()} returns true. The last execution time can be stored with
 * {@link #updateExecutionTime(Calendar)} and checked with {@link #isIntervalOk(int)}.
 */
public interface Singleton
{
  /**
   * The lock state. Locked means that the object has exclusive rights to be granted
   * access to the operation.
   */
  public enum State {Locked, Unlocked}

  /**
   * If true, the singleton has been granted the right to perform the operation
   * to which is has established exclusion. This means your code can perform
   * synchronous execution without the use of synchronized blocks.
   *
   * @return whether this object can be performed synchronously (still valid, it may be
   *         a false "positive" because another process may have recently mailformed the lock.
   */
  public boolean isLockGranted();

  /**
   * True if the interval of executing this operation has expired.
   *
   * @return whether the operation should be executed based upon the expression interval and the
   *         last execution time.
   */
  public boolean isIntervalOk(final int thisInterval);

  /**
   * Open a lock.
   *
   * @return whether the lock is under the ownership of the caller.
   */
  public boolean open();

  /**
   * Return the last execution time.
   *
   * @return the date held by the lock
   */
  public Calendar getExecutionStamp();

  /**
   * Close the singleton and release the lock.
   */
  public void close();

  /**
   * Remove the lock which exists as a token between JVM's to be granted
   * the mutual exclusion.
   */
  public void removeLock();

  /**
   * Remove the lock which exists as a token between JVM's to be granted
   * the mutual exclusion.
   */
  public void removeLockFile();

  /**
   * Append/Replace the time stamp in which this operation was executed.
   * This is seperate from the close() method in order to support case whereby
   * operations may result in a non-atomic configuration (connection failures, closed databases, etc)
   * which has a bearing on whether the operation should be retried.
   *
   * @param timeStamp the date in which to update the last execution time.
   */
  public void updateExecutionTime(final Calendar timeStamp);
}
