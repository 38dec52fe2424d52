/*
 * Declares the database Persister contract for DesignTemplateCourseToc entries: saving, deleting
 * by id, and moving an entry to a new position. Each operation has a form without a Connection and
 * one using a caller-supplied Connection. The nested Default class gets the registered
 * implementation through the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes DesignTemplateCourseToc objects in the database.
 */
public abstract interface DesignTemplateCourseTocDbPersister extends Persister
{
  public static final String TYPE = "DesignTemplateCourseTocDbPersister";

  public abstract void persist(DesignTemplateCourseToc target)
    throws ValidationException, PersistenceException;

  public abstract void persist(DesignTemplateCourseToc target, Connection con)
    throws ValidationException, PersistenceException;

  public abstract void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * newPosition is a plain int with no range stated in this contract, and the method declares
   * KeyNotFoundException for the id it is given.
   */
  public abstract void reposition(Id id, int newPosition)
    throws KeyNotFoundException, PersistenceException;

  public abstract void reposition(Id id, int newPosition, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static DesignTemplateCourseTocDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The key literal matches TYPE; a registration of the wrong type throws ClassCastException
      // at the cast.
      return (DesignTemplateCourseTocDbPersister)pm.getPersister("DesignTemplateCourseTocDbPersister");
    }
  }
}

