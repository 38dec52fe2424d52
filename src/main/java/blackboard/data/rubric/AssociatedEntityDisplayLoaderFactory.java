package blackboard.data.rubric;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Extension (blackboard.platform.AssociatedEntityDisplayLoaderFactory) that gives display loaders
 * for the entities of the data types it knows; null for any other.
 */
public interface AssociatedEntityDisplayLoaderFactory
{
  public AssociatedEntityDisplayLoader getLoader( DataType dataType, Id id ) throws Exception;
}
