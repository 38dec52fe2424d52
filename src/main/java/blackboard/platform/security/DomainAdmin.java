package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A user's administrative (system) role in a domain.
 */
public class DomainAdmin extends BbObject
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(DomainAdmin.class);

  public DomainAdmin()
  {
    _bbAttributes.setId("domainId", Id.UNSET_ID);
    _bbAttributes.setId("userId", Id.UNSET_ID);
    _bbAttributes.setString("role", null);
    _bbAttributes.setBbObject("systemRole", null);
  }

  public Id getDomainId()
  {
    return _bbAttributes.getSafeId("domainId");
  }

  public void setDomainId(Id domainId)
  {
    _bbAttributes.setId("domainId", domainId);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("userId");
  }

  public void setUserId(Id userId)
  {
    _bbAttributes.setId("userId", userId);
  }

  /**
   * @return the identifier of the system role the user holds in the domain
   */
  public String getRole()
  {
    return _bbAttributes.getSafeString("role");
  }

  public void setRole(String role)
  {
    _bbAttributes.setString("role", role);
  }

  /**
   * @return the system role, where it was loaded with the admin
   */
  public SystemRole getSystemRole()
  {
    return (SystemRole) _bbAttributes.getBbObject("systemRole");
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
