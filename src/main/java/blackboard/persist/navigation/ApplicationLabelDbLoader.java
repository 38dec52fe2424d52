/*
 * Declares the loader for ApplicationLabel records, by id or all at once. Each query has a form
 * that runs on a Connection the caller supplies.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads ApplicationLabel objects from the database.
 */
public abstract interface ApplicationLabelDbLoader extends Loader
{
  /**
   * The name this loader is registered under in the persistence manager. This interface declares
   * no Default helper, so any lookup must name the key directly.
   */
  public static final String TYPE = "ApplicationLabelDbLoader";

  public abstract ApplicationLabel loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract ApplicationLabel loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<ApplicationLabel> loadAll()
    throws PersistenceException;

  public abstract List<ApplicationLabel> loadAll(Connection con)
    throws PersistenceException;
}

