package blackboard.data;

/**
 * The row_status of a record. The values follow the declaration order, so ordinal() and
 * getValue() give the stored code.
 */
public enum RowStatus
{
  Enabled, SoftDelete, Disabled, DeletePending, CopyPending;

  /**
   * Returns the code stored in row_status.
   */
  public int getValue()
  {
    return ordinal();
  }
}
