package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutFamilyDbLoader;

import java.sql.Connection;

/**
 * Loads LayoutFamily rows through LayoutFamilyDbMap; lookups return one object.
 */
public class LayoutFamilyDbLoaderImpl extends NewBaseDbLoader<LayoutFamily> implements LayoutFamilyDbLoader
{
  /**
   * Returns the LayoutFamily given a LayoutFamily Id
   * @param id Id of the LayoutFamily to load
   * @return LayoutFamily
   */
  public LayoutFamily loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadById(id, null);
  }

  /**
   * Returns the LayoutFamily given a LayoutFamily Id
   * @param id Id of the LayoutFamily to load
   * @return LayoutFamily
   */
  public LayoutFamily loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyDbMap.MAP);
    // "id" is the mapped property name and resolves to column pk1.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Returns the LayoutFamily associated with a tab id
   * @param id Id of the Tab to load LayoutFamily for
   * @return LayoutFamily
   */
  public LayoutFamily loadByTabId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByTabId(id, null);
  }

  /**
   * Returns the LayoutFamily given a Tab Id
   * @param id Id of the Tab to load LayoutFamily for
   * @param con Connection
   * @return LayoutFamily
   */
  public LayoutFamily loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutFamilyDbMap.MAP);
    // Selects on tab_pk1 and returns a single object, so each tab is expected to have at most one
    // family.
    query.addWhere("TabId", id);
    return super.loadObject(query, con);
  }
}
