package blackboard.platform.batch.user;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Iterator;
import java.util.List;

public class BatchUser extends User
{
  
  /** The Blackboard data type. */
  public static final DataType DATA_TYPE = new DataType(BatchUser.class);
  public static final String PORTAL_ROLE = "BatchPortalRole";
  
  public BatchUser()
  {
    super();
    
    // Make sure the batch portal role attribute is always present.
    _bbAttributes.setString(PORTAL_ROLE, null); 
  }

  public String getRawBatchPortalRole()
  {
    return _bbAttributes.getString(PORTAL_ROLE);
  }
  
  
  /**
   * Resolves the batch portal role, given as a key, a role ID or a role name.
   * Returns Id.UNSET_ID if no role was given.
   * 
   * @return the id of the specified portal role
   * @throws ValidationException
   *           if a role is specified but does not exist
   */
  
  public Id getBatchPortalRoleId()
      throws ValidationException
  {
    String sRole = getRawBatchPortalRole();
    if (sRole == null)
      return Id.UNSET_ID;
       
    // was the role specified as a key?
    try {
      Id roleId = Id.generateId(PortalRole.DATA_TYPE, Integer.parseInt(sRole));
      PortalRoleDbLoader.Default.getInstance().loadById(roleId);
      return roleId;
    }
    catch (PersistenceException excep) {
        // do nothing
    }
    catch (NumberFormatException nfe) {
        // do nothing
    }
 
    // was the role specified as a role ID?
    try {
      Id roleId = Id.generateId(PortalRole.DATA_TYPE, sRole);
      PortalRoleDbLoader.Default.getInstance().loadById(roleId);
      return roleId;
    }
    catch (PersistenceException excep) {
        // do nothing
    }
    catch (NumberFormatException nfe) {
        // do nothing
    }

    // try loading by role ID
    try {
        PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
        PortalRole role = loader.loadByRoleId(sRole);
        Id roleId = role.getId();
        return roleId;
    }
    catch (PersistenceException excep) {
        // not found, try the role name next
    }
    
    //specified the role by name
    try{
      PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
      List<PortalRole> roles = loader.loadAll();
      Iterator roleIterator = roles.iterator();
      while (roleIterator.hasNext()) {
          PortalRole role = (PortalRole) roleIterator.next();
          if (role.getRoleName().equalsIgnoreCase(sRole)) {
              return role.getId();
          }
      }
    } catch(PersistenceException e) {
      // do nothing
    }
    
    //if we got this far the specified role name is not valid
    throw new ValidationException(BundleManagerFactory.getInstance()
        .getBundle("batch_tools").getString("error.invalid.inst.role.new",
            new Object[] {sRole}));
   
  }


}
