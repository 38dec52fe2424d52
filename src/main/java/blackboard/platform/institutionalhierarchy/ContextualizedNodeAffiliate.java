package blackboard.platform.institutionalhierarchy;

import blackboard.platform.institutionalhierarchy.service.Node;

/**
 * An affiliate together with its context at a node, and the node itself when it was loaded with
 * it.
 */
public class ContextualizedNodeAffiliate<T extends NodeAffiliate>
{
  private final T _nodeAffiliate;
  private final NodeAffiliateContext _context;
  private final Node _node;

  public ContextualizedNodeAffiliate( T nodeAffiliate, NodeAffiliateContext context )
  {
    this( nodeAffiliate, context, null );
  }

  public ContextualizedNodeAffiliate( T nodeAffiliate, NodeAffiliateContext context, Node node )
  {
    _nodeAffiliate = nodeAffiliate;
    _context = context;
    _node = node;
  }

  public T getNodeAffiliate()
  {
    return _nodeAffiliate;
  }

  public NodeAffiliateContext getContext()
  {
    return _context;
  }

  public Node getNode()
  {
    return _node;
  }
}
