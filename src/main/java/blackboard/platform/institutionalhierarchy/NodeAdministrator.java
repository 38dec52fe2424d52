package blackboard.platform.institutionalhierarchy;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.security.SystemRole;

import java.util.ArrayList;
import java.util.List;

/**
 * A user who administers a node of the hierarchy, with the roles the user holds there. The roles
 * are those of the user in the domain of the node.
 */
public class NodeAdministrator
{
  private Id _nodeId;
  private User _user;
  private List<SystemRole> _roles = new ArrayList<SystemRole>();

  public NodeAdministrator( Id nodeId, User user )
  {
    _nodeId = nodeId;
    _user = user;
  }

  public Id getNodeId()
  {
    return _nodeId;
  }

  public User getUser()
  {
    return _user;
  }

  public List<SystemRole> getRoles()
  {
    return _roles;
  }

  public void addRole( SystemRole role )
  {
    _roles.add( role );
  }
}
