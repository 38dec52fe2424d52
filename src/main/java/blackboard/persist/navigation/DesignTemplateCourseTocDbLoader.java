/*
 * Declares the database Loader contract for DesignTemplateCourseToc entries, found by their id or
 * as a List under a template uid string. Both queries come with and without a caller-supplied
 * Connection. The nested Default class gets the registered implementation from the database
 * persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads DesignTemplateCourseToc objects from the database.
 */
public abstract interface DesignTemplateCourseTocDbLoader extends Loader
{
  public static final String TYPE = "DesignTemplateCourseTocDbLoader";

  public abstract DesignTemplateCourseToc loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract DesignTemplateCourseToc loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * A template uid yields a List, so one template can own several entries; the key here is a
   * String, not an Id.
   */
  public abstract List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static DesignTemplateCourseTocDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The literal key equals TYPE; a registration of a mismatched type fails at the cast.
      return (DesignTemplateCourseTocDbLoader)pm.getLoader("DesignTemplateCourseTocDbLoader");
    }
  }
}

