/*
 * Creates or updates the link between a user and a secondary institution role from a
 * SecondaryInstRolesPersistOperation. handleOperation resolves the user and the role, gets an
 * existing or new UserRole as the persist type allows, and sets the batch uid, row status and data
 * source attributes. It then persists the UserRole and writes the effective batch uid back into
 * the operation. validateOperation warns about an unknown user, role or data source, and
 * enforceConstraintViolation relaxes the data source requirement for operations that are not
 * CREATE.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.user.UserRole;
import blackboard.data.user.UserRoleUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.persist.user.impl.UserRoleUIDDAO;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.util.List;

public class SecondaryInstRolesPersistOperationHandler extends BaseOperationHandler<SecondaryInstRolesPersistOperation>
{

  @Override
  public void handleOperation(SecondaryInstRolesPersistOperation op, Log log)
  {
    // Stays null until a value is chosen, so the finally block leaves the operation's batch uid
    // alone when the lookup fails early.
    String batchUid = null;

    try
    {
      UserRole userRole = getUserRoleInstance(op);

      // A valid primary key means the role row was loaded rather than newly created, so this is an
      // update.
      if(Id.isValidPkId(userRole.getId()))
      {
        // Clears each field named in the ignore-on-update list; for example, a cleared rowStatus
        // fails the isSet check below, so the existing RowStatus is kept.
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
        // An existing row keeps its stored batch uid, which the finally block then copies into the
        // operation.
        batchUid = getExistingBatchUid(userRole);
      }
      else
      {
        batchUid = op.getBatchUid().get();
        userRole.getBbAttributes().setString(SecondaryInstRolesPersistOperation.BATCH_UID_KEY, batchUid);
      }

      // Set on both paths because a new UserRole starts empty; an unknown role id yields
      // Id.UNSET_ID here instead of an exception.
      userRole.setUserId(getUserId(op));
      userRole.setPortalRoleId(getBatchPortalRoleId(op.getRoleId().get()));

      // A replacement batch uid overrides the value stored on the attribute, but the value written
      // back to the operation stays the original or existing one.
      if(op.getReplacementBatchUid().isSet())
        userRole.getBbAttributes().setString(SecondaryInstRolesPersistOperation.BATCH_UID_KEY, op.getReplacementBatchUid().get());

      if(op.getRowStatus().isSet())
      {
        if(op.getRowStatus().get())
          userRole.getBbAttributes().setInteger("RowStatus", 0);
        else
          userRole.getBbAttributes().setInteger("RowStatus", 2);
      }

      setDataSourceId(userRole, "DataSourceId", op);

      UserRoleDbPersister.Default.getInstance().persist(userRole);

      log.logInfo("Institution Role'" + op.getRoleId().get() + "' applied to '" + op.getUserBatchUid().get() + "' successfully.");
    }
    catch(IllegalStateException e)
    {
      // Raised by getUserRoleInstance when the persist type forbids the insert or update that is
      // needed, and logged as a warning rather than an error.
      log.logWarning(e.getMessage());
      throw new OperationHandlerException("An error occurred while processing this operation.", e);
    }
    catch(Exception e)
    {
      // Also receives the RuntimeException that getUserRoleInstance wraps around a persistence
      // failure.
      log.logError("An error occurred while processing SecondaryInstRolePersistOperation", e);
      throw new OperationHandlerException("An error occurred while processing this operation.", e);
    }
    finally
    {
      // Runs even on failure, so the operation reports the batch uid as soon as one has been
      // chosen.
      if(StringUtil.notEmpty(batchUid))
        op.getBatchUid().set(batchUid);
    }
  }
   
  
  /**
   * Returns the batch uid recorded for this user role. When none is found, it generates a UUID,
   * deletes any UID rows for the role's id, stores a new UserRoleUID mapping and returns the UUID,
   * so later runs find the same value.
   */
  public String getExistingBatchUid(UserRole ur) throws Exception
  {
    try
    {
      return new UserRoleUIDDAO().loadByUserRolesId(ur.getId()).getBatchUID();
    }
    catch (KeyNotFoundException e)
    {
      UserRoleUIDDAO uidDAO = new UserRoleUIDDAO();

      String newBatchUid = UuidFactory.createUuid();

      uidDAO.deleteByUserRolesId(ur.getId());
      
      UserRoleUID urUID = new UserRoleUID();

      urUID.setBatchUID(newBatchUid);
      urUID.setUserRolesId(ur.getId());
      
      uidDAO.persist(urUID);
      
      return newBatchUid;
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(SecondaryInstRolesPersistOperation operation)
  {
    final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
    List<ValidationWarning> errors = super.validateOperation(operation);

    if(!isValidUser(operation))
      errors.add(new DataIntegrationValidationWarning("userBatchUid", bundle.getString("di.error.user.batchuid.invalid")));

    if(!isPortalRoleValid(operation.getRoleId().get()))
      errors.add(new DataIntegrationValidationWarning("roleId", bundle.getString("di.error.user.instrole.invalid")));

    // The data source is checked only when it is set, matching its optional status for operations
    // that are not CREATE.
    if(operation.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(operation.getDataSourceBatchUid().get()))
      errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle.getString("di.error.dataSourceId.invalid")));

    return errors;
  }

  /**
   * Gets the user role instance depending on the PersistType. It will throw a
   * IllegalStateException if actions can not be accomplished.
   * 
   * @param sirOp
   *          the current operation
   * @return a user role instance either new or loaded
   * @throws Exception
   *           any exception that is encountered
   */
  private UserRole getUserRoleInstance(SecondaryInstRolesPersistOperation sirOp) throws Exception
  {
    UserRole uRole = null;

    try
    {
      Id userId = getUserId(sirOp);
      Id roleId = getBatchPortalRoleId(sirOp.getRoleId().get());

      // A missing record leaves uRole null; any other persistence failure is rethrown unchecked.
      uRole = UserRoleDbLoader.Default.getInstance().loadByUserIdAndPortalRoleId(userId, roleId);
    }
    catch(KeyNotFoundException e){}
    catch(PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    // With SMART_UPDATE and no existing row, a new UserRole is returned; with CREATE, an existing
    // row throws; with UPDATE, a missing row throws.
    switch(sirOp.getPersistType())
    {
      case CREATE:
        if(uRole == null)
          uRole = new UserRole();
        else
        {
          String msg = "Can not update UserRole because record exists and integration is set to inserts only";
          throw new IllegalStateException(msg);
        }
        break;

      case UPDATE:
        if(uRole == null)
        {
          String msg = "Can not insert UserRole because integration is set to updates only.";
          throw new IllegalStateException(msg);
        }

        break;

      case SMART_UPDATE:
        if(uRole == null)
          uRole = new UserRole();
        break;
    }

    return uRole;
  }

  /**
   * Checks if is valid user.
   * 
   * @param op
   *          the op
   * @return true, if is valid user
   */
  private boolean isValidUser(SecondaryInstRolesPersistOperation op)
  {
    try
    {
      UserDbLoader.Default.getInstance().loadByBatchUid(op.getUserBatchUid().get());
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Gets the user id.
   * 
   * @param op
   *          the op
   * @return the user id
   * @throws Exception
   *           the exception
   */
  private Id getUserId(SecondaryInstRolesPersistOperation op) throws Exception
  {
    // Unlike isValidUser, this lets a failed lookup propagate to the caller.
    return UserDbLoader.Default.getInstance().loadByBatchUid(op.getUserBatchUid().get()).getId();
  }

  /**
   * Checks if is valid portal role.
   * 
   * @param portalRoleId the portal role id
   * @return true, if is valid portal role
   */
  private boolean isPortalRoleValid(String portalRoleId)
  {
    try
    {
      PortalRoleDbLoader.Default.getInstance().loadByRoleId(portalRoleId);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Returns the id of the portal role with the given role id, or Id.UNSET_ID if it can not be loaded.
   * 
   * @param rawPortalRole
   *          the raw portal role
   * @return the batch portal role id
   */
  private Id getBatchPortalRoleId(String rawPortalRole)
  {
    try
    {
      // Swallows any failure and returns Id.UNSET_ID, so an unknown role is reported only through
      // validateOperation.
      return PortalRoleDbLoader.Default.getInstance().loadByRoleId(rawPortalRole).getId();
    }
    catch (Exception e)
    {
      return Id.UNSET_ID;
    }    
  }
  
  /**
   * Handles the constraint violations. If the persist type is not CREATE, a missing data source
   * batch uid is not enforced.
   * 
   * {@inheritDoc}
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    // For example, an UPDATE with dataSourceBatchUid unset violates IsValueSet on that property,
    // so false is returned and the violation is not enforced. The same violation under CREATE, or
    // any other violation, returns true.
    SecondaryInstRolesPersistOperation siro = (SecondaryInstRolesPersistOperation)cv.getTarget();
    
    if (siro.getPersistType() == PersistType.CREATE)
    {
      return true;
    }
    else if (cv.getConstraint() instanceof IsValueSet == false || !"dataSourceBatchUid".equals(cv.getPropertyName()))
    {
      return true; 
    }

    return false;
  }

}
