/*
 * Declares load-by-Id, load-all, save and delete-by-Id for identifiable objects; a missing key is
 * declared as KeyNotFoundException, other storage failures as PersistenceRuntimeException.
 */
package blackboard.persist.dao;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

public interface DAO<T extends Identifiable>
{
  public T loadById(Id id)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public List<T> loadAll()
    throws PersistenceRuntimeException;

  public void persist(T object)
    throws PersistenceRuntimeException;

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceRuntimeException;
}
