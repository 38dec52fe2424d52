package blackboard.platform.institutionalhierarchy.util;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.institutionalhierarchy.service.Node;

/**
 * The node of the institutional hierarchy in a context, as NodeContextHandlerImpl puts it there
 * from the nodeId request parameter.
 */
public class NodeContext
{
  public static final String NODE_ID = "node_id";
  public static final String NODE_BEAN = "node_obj";

  private final Context _ctx;

  private NodeContext( Context ctx )
  {
    _ctx = ctx;
  }

  public static NodeContext getInstance( Context ctx )
  {
    return new NodeContext( ctx );
  }

  /**
   * @return the id of the node in context, or null if there is none
   */
  public Id getNodeId()
  {
    return (Id) _ctx.getAttribute( NODE_ID );
  }

  /**
   * @return the node in context, or null if there is none
   */
  public Node getNode()
  {
    return (Node) _ctx.getAttribute( NODE_BEAN );
  }
}
