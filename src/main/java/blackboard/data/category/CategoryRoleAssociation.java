package blackboard.data.category;

import blackboard.data.BbObject;
import blackboard.data.role.PortalRole;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Associates a category with a portal role that is able to see it when it is restricted.
 */
public class CategoryRoleAssociation extends BbObject 
{
  public static DataType DATA_TYPE = new DataType(CategoryRoleAssociation.class);

  /* (non-Javadoc)
   * @see blackboard.data.AbstractBbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public CategoryRoleAssociation()
  {
    _bbAttributes.setId(CategoryRoleAssociationDef.CATEGORY_ID, Id.UNSET_ID);
    _bbAttributes.setId(CategoryRoleAssociationDef.PORTAL_ROLE_ID, Id.UNSET_ID);
    // Registers the attribute with no value, so getPortalRole returns nothing until setPortalRole
    // is called.
    _bbAttributes.setBbObject(CategoryRoleAssociationDef.PORTAL_ROLE); //defines the attribute
  }
  
  public Id getCategoryId()
  {
    // Unlike the other getters, this uses getId rather than getSafeId.
    return _bbAttributes.getId(CategoryRoleAssociationDef.CATEGORY_ID);
  }
  
  public void setCategoryId(Id id)
  {
    _bbAttributes.setId(CategoryRoleAssociationDef.CATEGORY_ID, id);
  }
  
  public PortalRole getPortalRole()
  {
    return (PortalRole)_bbAttributes.getBbObject(CategoryRoleAssociationDef.PORTAL_ROLE);
  }
  
  public void setPortalRole(PortalRole role)
  {
    _bbAttributes.setBbObject(CategoryRoleAssociationDef.PORTAL_ROLE, role);
    // Keeps the role id in step with the role object; role must not be null, since its id is read.
    setPortalRoleId(role.getId());
  }
  
  /**
   * Sets only the portal role id.
   * This is also set when setting the object with {@link blackboard.data.category.CategoryRoleAssociation#setPortalRole(PortalRole)}
   * @param id
   */
  public void setPortalRoleId(Id id)
  {
    _bbAttributes.setId(CategoryRoleAssociationDef.PORTAL_ROLE_ID, id);
  }

}
