package blackboard.base;

import java.util.List;

/**
 * A factory that hands out several instances, e.g. every extension of an extension point.
 */
public interface IMultiFactory<T>
{
  public List<T> getInstances();
}
