package blackboard.platform.batch.helper;

import blackboard.persist.DataType;

/**
 * Interface of a factory to find EntityHelpers. Implementations of this
 * interface returned by {@code blackboard.platform.batchEntityHelpers} extensions
 * will be given a chance to produce instances of an EntityHelper for the requested
 * {@link DataType}.
 * <p>
 * The EntityHelper returned should handle the data type entirely.
 */
public interface EntityHelperFactoryIF
{
  /**
   * Returns an instance of the EntityHelper
   *
   * @param type the data type
   * @return EntityHelper instance
   */
  public EntityHelper getInstance(DataType type);

}
