package blackboard.persist.navigation.impl;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.ApplicationLabelDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Read-only access to application labels; each public method has a variant that runs on a
 * caller-supplied connection.
 */
public class ApplicationLabelDbLoaderImpl extends NewBaseDbLoader<ApplicationLabel> implements ApplicationLabelDbLoader
{

  /**
   * Loads the <code>ApplicationLabel</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>ApplicationLabel</code>
   * 
   * @return the <code>ApplicationLabel</code> with the specified identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final ApplicationLabel loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection is passed on to the base loader, which decides how to obtain one.
    return loadById(id, null);
  }

  /**
   * Loads the <code>ApplicationLabel</code> by its persistent identifier.
   * 
   * @param id
   *          the unique persistent identifier of the <code>ApplicationLabel</code>
   * 
   * @return the <code>ApplicationLabel</code> with the specified identifier
   * @throws KeyNotFoundException
   *           if the key could not be found in the database
   * @throws PersistenceException
   */
  public final ApplicationLabel loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Selects from the application_label table through the shared map, so the column set follows
    // ApplicationLabelDbMap.
    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationLabelDbMap.MAP);
    query.addWhere("id", id);
    // loadObject expects exactly one row; the declared KeyNotFoundException covers an id with no
    // matching row.
    return super.loadObject(query, con);
  }

  /**
   * Loads all application labels.
   * 
   * @return the list of application labels
   * @throws PersistenceException
   */
  public final List<ApplicationLabel> loadAll() throws PersistenceException
  {
    // Delegates with a null connection, leaving connection handling to the base loader.
    return loadAll(null);
  }

  /**
   * Loads all application labels.
   * 
   * @return the list of application labels
   * @throws PersistenceException
   */
  public final List<ApplicationLabel> loadAll(Connection con) throws PersistenceException
  {
    // No where clause is added, so every row of the table is returned; an empty table gives an
    // empty list.
    SimpleSelectQuery query = new SimpleSelectQuery(ApplicationLabelDbMap.MAP);
    return super.loadList(query, con);
  }

}
