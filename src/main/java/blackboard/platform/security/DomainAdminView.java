package blackboard.platform.security;

import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain administrator with the system roles the user holds in the domain.
 */
public class DomainAdminView
{
  private User _adminUser;
  private SystemRole _primarySystemRole;
  private final List<SystemRole> _systemRoles = new ArrayList<SystemRole>();

  public User getAdminUser()
  {
    return _adminUser;
  }

  public void setAdminUser(User adminUser)
  {
    _adminUser = adminUser;
  }

  /**
   * Sets the user's own system role, shown apart from the roles held in the domain
   */
  public void setPrimarySystemRole(SystemRole role)
  {
    _primarySystemRole = role;
  }

  public SystemRole getPrimarySystemRole()
  {
    return _primarySystemRole;
  }

  public List<SystemRole> getSystemRoles()
  {
    return _systemRoles;
  }

  public void addSystemRole(SystemRole role)
  {
    _systemRoles.add(role);
  }
}
