package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.Log;

/**
 * FlushableLog is a type of Log that can be opened or closed, or flushed
 * to accept new messages.
 */
public interface FlushableLog extends Log
{
  /**
   * Opens the Log for receiving new messages. Initializes the Log services and
   * sets the Log to write to the default destination.
   *
   * @throws blackboard.base.InitializationException if the Log cannot be opened
   */
  public void open() throws blackboard.base.InitializationException;

  /**
   * Closes the log for receiving messages and flushes any messages in the
   * Log queue.
   */
  public void close();

  /**
   * Handles any pending messages in the Log queue.
   */
  public void flush();

  /**
   * Returns whether the FlushableLog is open for business or not.
   *
   * @return whether the {@link FlushableLog#open} method has been called more recently than
   *         the {@link FlushableLog#close} method. <code>true</code> if the Log is in a state
   *         accepting messages.
   */
  public boolean isOpen();


}
