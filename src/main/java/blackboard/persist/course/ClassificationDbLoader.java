/*
 * Declares database lookups for Classification records: all of them, one by Id or by batch uid,
 * and the parents list. Most lookups come in pairs, with and without a caller-supplied Connection.
 * The nested Default class retrieves the implementation from the database persistence manager
 * under TYPE.
 */
package blackboard.persist.course;

import blackboard.data.course.Classification;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface ClassificationDbLoader extends Loader
{
  public static final String TYPE = "ClassificationDbLoader";

  public List<Classification> loadAll() throws PersistenceException;
  public List<Classification> loadAll(final Connection conn) throws PersistenceException;
  /**
   * The single-record lookups declare KeyNotFoundException, while loadAll declares only
   * PersistenceException.
   */
  public Classification loadById(final Id id) throws KeyNotFoundException, PersistenceException;
  public Classification loadById(final Id id, final Connection conn) throws KeyNotFoundException, PersistenceException;
  public Classification loadByBatchUid(final String strBatchUid) throws KeyNotFoundException, PersistenceException;
  public Classification loadByBatchUid(final String strBatchUid, final Connection conn) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only lookup without a Connection overload. It declares KeyNotFoundException even
   * though it returns a list, so callers must handle that checked exception too.
   */
  public List<Classification> loadParents() throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ClassificationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ClassificationDbLoader)pm.getLoader(TYPE);
    }
  }
}
