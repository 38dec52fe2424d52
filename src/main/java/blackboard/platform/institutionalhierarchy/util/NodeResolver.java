/*
 * Fills in node tokens for a resolver: getKeys offers the single key "node", and resolve maps a
 * token name, ignoring case, to the wrapped node's external id string, identifier or name.
 */
package blackboard.platform.institutionalhierarchy.util;

import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.util.resolver.ResolverComponent;

/**
 * Resolves node tokens under the "node" key.
 */
public class NodeResolver implements ResolverComponent
{
  private Node _node = null;

  public NodeResolver( Node node )
  {
    _node = node;
  }

  public String[] getKeys()
  {
    return new String[] { "node" };
  }

  public String resolve( String key, String[] hints )
  {
    String rc = null;
    if ( key.equalsIgnoreCase( "pk_string" ) )
    {
      rc = _node.getNodeId().toExternalString();
    }
    else if ( key.equalsIgnoreCase( "id" ) )
    {
      rc = _node.getIdentifier();
    }
    else if ( key.equalsIgnoreCase( "name" ) )
    {
      rc = _node.getName();
    }
    // Any other name gives null.
    return rc;
  }
}
