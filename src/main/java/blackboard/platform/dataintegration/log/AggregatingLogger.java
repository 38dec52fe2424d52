package blackboard.platform.dataintegration.log;

import blackboard.platform.log.Log;

/**
 * A Log that keeps re-directed log entries in memory and writes them only after they have been
 * aggregated.
 */
public interface AggregatingLogger extends Log
{
  /**
   * Get the current message header.
   * @return a <code>String</code> containing the header, or <code>null</code> if no header has been provided.
   */
  String getMessageHeader();

  /**
   * Set the message header.
   * @param messageHeader the header to use - can be <code>null</code>.
   */
  void setMessageHeader(String messageHeader);
}
