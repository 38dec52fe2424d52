/*
 * Declares writes for tab-to-role records. A record can be saved, or deleted by its own id, by a
 * tab id paired with an institution role, or by a tab id paired with a portal role id. Each
 * operation exists with and without a caller-supplied Connection.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes TabInstitutionRole objects in the database.
 */
public abstract interface TabInstitutionRoleDbPersister extends Persister
{
  public static final String TYPE = "TabInstitutionRoleDbPersister";

  public abstract void persist(TabInstitutionRole dbObject)
    throws ValidationException, PersistenceException;

  public abstract void persist(TabInstitutionRole dbObject, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * Unlike the tab and palette item persisters, the delete methods here declare only
   * PersistenceException, not KeyNotFoundException.
   */
  public abstract void deleteById(Id id)
    throws PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws PersistenceException;

  /**
   * The role is given as a User.InstRole value, while the portal-role variant below takes the
   * role's Id instead.
   */
  public abstract void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole)
    throws PersistenceException;

  public abstract void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole, Connection con)
    throws PersistenceException;

  public abstract void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId)
    throws PersistenceException;

  public abstract void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId, Connection con)
    throws PersistenceException;
}

