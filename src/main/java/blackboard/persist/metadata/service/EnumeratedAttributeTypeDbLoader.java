/*
 * Declares the loader for EnumeratedAttributeType records, found by id or by name, each with a
 * variant that takes an open Connection. Default.getInstance fetches it from the database
 * persistence manager under TYPE and casts it.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface EnumeratedAttributeTypeDbLoader extends Loader
{
  public static final String TYPE = "EnumeratedAttributeTypeDbLoader";

  public static final class Default
  {
    public static EnumeratedAttributeTypeDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (EnumeratedAttributeTypeDbLoader) pm.getLoader(TYPE);
    }
  }

  public EnumeratedAttributeType loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public EnumeratedAttributeType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Like lookup by id, lookup by name declares KeyNotFoundException, so callers must be ready for
   * a name with no matching type.
   */
  public EnumeratedAttributeType loadByName(String name) throws KeyNotFoundException, PersistenceException;
  public EnumeratedAttributeType loadByName(String name, Connection con) throws KeyNotFoundException, PersistenceException;
}
