package blackboard.platform.log.impl;

/**
 * A log that queues its entries for a {@link LogSink} thread to write.
 */
public interface QueuableLog extends FlushableLog
{
  public int numMessagesInQueue();

  /**
   * @param block Whether to wait for an entry when the queue is empty.
   * @return The next entry, or null if there is none and block is false.
   */
  public LogEntry removeNextMessage(boolean block) throws InterruptedException;
}
