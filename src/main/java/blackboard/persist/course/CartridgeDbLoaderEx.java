/*
 * Declares database lookups for Cartridge records, by Id or by identifier plus publisher name, and
 * gets an implementation at run time through the nested Default class. Default asks the database
 * persistence manager for the loader under TYPE and casts the result. An object returned for that
 * key that is not a CartridgeDbLoaderEx fails with ClassCastException.
 */
package blackboard.persist.course;

import blackboard.data.course.Cartridge;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CartridgeDbLoaderEx extends Loader
{
  /**
   * Key that Default.getInstance passes to the persistence manager.
   */
  public static final String TYPE = "CartridgeDbLoaderEx";

  public Cartridge loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Cartridge loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName) throws KeyNotFoundException, PersistenceException;
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Narrows the publisher lookup by Cartridge.Type as well. Unlike the other lookups it has no
   * overload without a Connection, so the caller must supply one.
   */
  public Cartridge loadByIdentifierAndPublisherNameAndType(String strIdentifier, String strPublisherName, Cartridge.Type type, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CartridgeDbLoaderEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CartridgeDbLoaderEx)pm.getLoader(TYPE);
    }
  }
}
