/*
 * Declares the persister that saves and deletes ApplicationLabel records. Each operation has a
 * variant that takes an open Connection, so it can join work the caller is already doing.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Stores and deletes ApplicationLabel objects in the database.
 */
public abstract interface ApplicationLabelDbPersister extends Persister
{
  /**
   * The key for fetching this persister from the persistence manager. No Default helper is
   * declared here, so any lookup must name the key directly.
   */
  public static final String TYPE = "ApplicationLabelDbPersister";

  public abstract void persist(ApplicationLabel target)
    throws ValidationException, PersistenceException;

  public abstract void persist(ApplicationLabel target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

