/*
 * Declares a Loader contract, extending CachingLoader, for PaletteItem records, fetched by id, as
 * a List by palette family, or by internal handle. The id and family queries also take a
 * caller-held Connection, while the handle query has only the form without one. The nested Default
 * class gets the registered implementation from the database persistence manager.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads PaletteItem objects from the database.
 */
public abstract interface PaletteItemDbLoader extends CachingLoader
{
  public static final String TYPE = "PaletteItemDbLoader";

  public abstract PaletteItem loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract PaletteItem loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<PaletteItem> loadByPaletteFamily(String family)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<PaletteItem> loadByPaletteFamily(String family, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract PaletteItem loadByInternalHandle(String internalHandle)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static PaletteItemDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The literal key equals TYPE; the result is cast, so a registration of a mismatched type
      // throws ClassCastException.
      return (PaletteItemDbLoader)pm.getLoader("PaletteItemDbLoader");
    }
  }
}

