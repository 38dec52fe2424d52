/*
 * Reuses the batch user helper but accepts rows holding as little as one column, the user name.
 */
package blackboard.platform.batch.user;

public class BatchDeleteUserEntityHelper extends BatchUserEntityHelper
{
  @Override
  public int minimumColumns(){ return 1; }
}
