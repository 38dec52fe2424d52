package blackboard.data.rubric;

import blackboard.persist.DataType;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the display loader factories: holds the data types a factory serves.
 */
public abstract class BaseAssociatedEntityDisplayLoaderFactory implements AssociatedEntityDisplayLoaderFactory
{
  protected final Set<DataType> _supportedDataTypes = new HashSet<DataType>();

  protected BaseAssociatedEntityDisplayLoaderFactory()
  {
  }
}
