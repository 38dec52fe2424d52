/*
 * Declares the database Loader contract for DesignTemplate records, found by Id or by a template
 * uid string, each with and without a caller-held Connection. The nested Default class gets the
 * implementation from the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Loads DesignTemplate objects from the database.
 */
public abstract interface DesignTemplateDbLoader extends Loader
{
  public static final String TYPE = "DesignTemplateDbLoader";

  public abstract DesignTemplate loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract DesignTemplate loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the design-template course toc loader, a uid here yields a single DesignTemplate, so
   * one uid names one template.
   */
  public abstract DesignTemplate loadByTemplateUid(String templateUid)
    throws KeyNotFoundException, PersistenceException;

  public abstract DesignTemplate loadByTemplateUid(String templateUid, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static DesignTemplateDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses a literal equal to TYPE as the lookup key, then casts the result to this interface.
      return (DesignTemplateDbLoader)pm.getLoader("DesignTemplateDbLoader");
    }
  }
}

