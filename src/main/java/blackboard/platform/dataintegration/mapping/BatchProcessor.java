package blackboard.platform.dataintegration.mapping;

import blackboard.persist.Id;

/**
 * This is used to process broken batches.
 *
 *
 */
public interface BatchProcessor
{
  /**
   * Posts a batch to the batch processor for handling.
   * Presently there is no status code. There either was an
   * exception or there wasn't.
   *
   * @param command The command to scan.
   * @param error The possible error message for the command.
   */
  void handleProcessed(String command, String error);

  /**
   * Optional additional work to perform if this
   * batch processor is one that remember
   * command/error pairs. This is intended for
   * logging and reporting purposes.
   */
  void finish();

  /**
   * If anything needs to be cleaned up.
   */
  void cleanup();

  /**
   * Check to see if the input Id is one that the batch processor
   * needs.
   *
   * @param dataSourceId The id to scan.
   *
   * @return true if the Id is valid, false otherwise.
   *
   * @throws IllegalStateException if the id is invalid.
   */
  boolean validateDataSource(Id dataSourceId) throws IllegalStateException;
}
