package blackboard.util.singleton;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;

public class SingletonManager
{
  /**
   * Its empty lock name makes open always fail, so this shared sentinel is never granted. Calling
   * close on it does nothing.
   */
  public final static Singleton UNLOCKED = new NativeFileSingleton("");

  /**
   * Get an instance of a singleton.
   *
   * @param lockFile the name of the lock
   * @return the opened singleton, or {@link #UNLOCKED} if the lock could not be obtained.
   */
  public static Singleton getInstance(final String lockFile)
  {
    final Singleton lock = SingletonFactory.getInstance(lockFile);

    if (!lock.open())
      return UNLOCKED;

    return lock;
  }

  /**
   * Executes the given SingletonOperation after checking if the operation is OK to run.
   * Catches and logs any exception.
   *
   * @param op singleton operation
   */
  public static void execute(final SingletonOperation op)
  {
    try
    {
      executeChecked(op);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error executing SingletonOperation: " + e.getMessage(), e);
    }
  }

  /**
   * Executes the given SingletonOperation after checking if the operation is OK to run.
   * Throws the exception if errors occur while executing.
   *
   * @param op singleton operation
   */
  public static void executeChecked(final SingletonOperation op)
      throws Exception
  {

    final Singleton lock = getInstance(op.getLockId());

    // A refused or not-yet-due lock ends here. Closing UNLOCKED is harmless.
    if (!lock.isLockGranted() || !lock.isIntervalOk(op.getInterval()))
    {
      // Release the lock in case it was granted but the interval has not expired yet.
      lock.close();

      return;
    }

    final Context ctx = ContextManagerFactory.getInstance().getContext();
    // The current user is saved so it can be restored after running as administrator.
    final User origUser = ctx.getUser();
    final Id origUserId = ctx.getUserId();

    try
    {
      //Run the operation as the administrator user
      final User user = UserDbLoader.Default.getInstance().loadByUserName("administrator");
      ((ContextImpl)ctx).setUser(user);

      // The time is taken before the run, so a long run does not push the next due time later.
      Calendar startTime = Calendar.getInstance();

      op.execute();

      // Reached only when execute returns normally. A failed run keeps the old stamp, so it is
      // retried at the next check.
      lock.updateExecutionTime(startTime);
    }
    finally
    {
      // Always release the lock, even if the operation failed.
      lock.close();

      // One-time operations remove their lock once they have run.
      if (op instanceof OneTimeSingletonOperation)
        lock.removeLock();

      // Close must come before removeLock, because removeLock throws IllegalStateException while
      // the lock is still open.
      // The user id is put back too: setUser(null) alone keeps the administrator's id, and
      // getUser would load the administrator again.
      if (null != ctx)
      {
        ((ContextImpl)ctx).setUserId(origUserId);
        ((ContextImpl)ctx).setUser(origUser);
      }
    }
  }
}
