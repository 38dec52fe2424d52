package blackboard.platform.impl.services.task;

import blackboard.base.NestedException;

/**
 * A generic exception used to report problems attempting to schedule TimerTasks.
 *
 *
 */
public class TaskException extends NestedException {

  /**
   * Creates a new TaskException with the given message string.
   *
   * @param msg
   */
  public TaskException(String msg) {
    // Constructors pass straight through to NestedException.
    super(msg);
  }

  /**
   * Creates a new TaskException with the given nested <code>Throwable</code>.
   *
   * @param nestedException
   */
  public TaskException(Throwable nestedException) {
    super(nestedException);
  }

  /**
   * Creates a new TaskException with the given message and nested exception.
   *
   * @param msg
   * @param nestedException
   */
  public TaskException(String msg, Exception nestedException) {
    // Takes an Exception rather than a Throwable as the cause.
    super(msg, nestedException);
  }

}
