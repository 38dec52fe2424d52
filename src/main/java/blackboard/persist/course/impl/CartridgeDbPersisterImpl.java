package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CartridgeDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;

/**
 * The database implementation of the persister for the Cartridge data object.
 */
public class CartridgeDbPersisterImpl extends NewBaseDbPersister<Cartridge> implements CartridgeDbPersister
{

  /**
   * Persists the given object to the database.
   * 
   * @param instance
   *          the object to save in the database
   * @throws PersistenceException
   *           if there is a problem writing to the database
   * @throws ValidationException
   *           if the user has attempted to persist an invalid data object.
   */
  public void persist(final Cartridge instance)
      throws ValidationException, PersistenceException
  {
    // A null connection leaves the choice of connection to the base persister.
    persist(instance, null);
  }

  /**
   * Persists the given object to the database.
   * 
   * @param instance
   *          the object to save in the database
   * @param conn
   *          a connection to the system of record
   * @throws PersistenceException
   *           if there is a problem writing to the database
   * @throws ValidationException
   *           if the user has attempted to persist an invalid data object.
   */
  public void persist(final Cartridge instance, final Connection conn)
      throws ValidationException, PersistenceException
  {
    // Every mapped column in CartridgeDbMap.MAP is written, so a new column needs a mapping there
    // first.
    super.doPersist(CartridgeDbMap.MAP, instance, conn);
  }

  /**
   * Deletes a single instance of Cartridge from the database. The instance in the database that is deleted is found by
   * looking for the one whose primary key equals the given id.
   * 
   * @param id
   *          the id of the object to delete
   * @throws KeyNotFoundException
   *           if the object cannot be found for deletion
   * @throws PersistenceException
   *           if there is a problem deleting from the database
   */
  public void deleteById(final Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // Passes a null connection so the base class supplies one.
    deleteById(id, null);
  }

  /**
   * Deletes a single instance of Cartridge from the database. The instance in the database that is deleted is found by
   * looking for the one whose primary key equals the given id.
   * 
   * @param id
   *          the id of the object to delete
   * @param conn
   *          a connection to the system of record
   * @throws KeyNotFoundException
   *           if the object cannot be found for deletion
   * @throws PersistenceException
   *           if there is a problem deleting from the database
   */
  public void deleteById(final Id id, final Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    // The delete is keyed on the mapped "id" property, which maps to pk1; no other rows are
    // touched.
    final SimpleDeleteQuery query = new SimpleDeleteQuery(CartridgeDbMap.MAP);
    query.addWhere("id", id);
    // The delete runs as a single statement on the given connection, with no cache held here to
    // clear.
    super.runQuery(query, conn);
  }
}
