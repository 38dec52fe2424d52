/*
 * Pairs a node affiliate context with the node it belongs to; both are set once at construction,
 * neither is checked for null, and the getters return the references given.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.platform.institutionalhierarchy.service.Node;

/**
 * A node affiliate context loaded together with its node.
 */
public class HeavyNodeAffiliateContext
{
  private final NodeAffiliateContext _nodeAffiliateContext;
  private final Node _node;

  public HeavyNodeAffiliateContext( NodeAffiliateContext nodeAffiliateContext, Node node )
  {
    _nodeAffiliateContext = nodeAffiliateContext;
    _node = node;
  }

  public NodeAffiliateContext getNodeAffiliateContext()
  {
    return _nodeAffiliateContext;
  }

  public Node getNode()
  {
    return _node;
  }
}
