package blackboard.platform.institutionalhierarchy;

import blackboard.data.Identifiable;
import blackboard.platform.institutionalhierarchy.service.Node;

import java.util.List;

/**
 * An object (course, organization, user...) with the nodes it is associated with.
 */
public class AssociatedNodeObject<T extends Identifiable>
{
  private T _object;
  private List<Node> _nodes;

  public AssociatedNodeObject( T object, List<Node> nodes )
  {
    _object = object;
    _nodes = nodes;
  }

  public T getObject()
  {
    return _object;
  }

  public List<Node> getNodes()
  {
    return _nodes;
  }
}
