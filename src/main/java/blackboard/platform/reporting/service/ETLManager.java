package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ETLStatus;

/**
 * Runs the refresh of the reporting data (ETL) and reports how it went.
 *
 */
public interface ETLManager
{
  /**
   * Runs the refresh unless another node is running it.
   *
   * @return Whether the refresh ran.
   */
  public boolean run();

  public ETLStatus getStatus();
}
