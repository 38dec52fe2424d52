/*
 * Declares read access to the records linking tabs to institution roles. One record can be loaded
 * by its own id, or all records for one tab id can be loaded as a list, each with an optional
 * caller's Connection. It is a CachingLoader, and no Default lookup class is declared.
 */
package blackboard.persist.navigation;

import blackboard.base.BbList;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Loads TabInstitutionRole objects from the database.
 */
public abstract interface TabInstitutionRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "TabInstitutionRoleDbLoader";

  public abstract TabInstitutionRole loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract TabInstitutionRole loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The id here is the tab's id, not a record id.
   */
  public abstract BbList<TabInstitutionRole> loadByTabId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<TabInstitutionRole> loadByTabId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

