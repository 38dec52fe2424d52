/*
 * Declares writes and deletes of Lineitem records: persist takes one item or a List of them,
 * deleteById removes by Id, and every operation has an overload taking a JDBC Connection.
 */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Lineitem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.List;

public interface LineitemDbPersister extends Persister
{
  public static final String TYPE = "LineitemDbPersister";

  public void persist(Lineitem lineitem) throws ValidationException, PersistenceException;
  public void persist(Lineitem lineitem, Connection con) throws ValidationException, PersistenceException;
  /**
   * The List forms declare the same ValidationException and PersistenceException as the
   * single-item forms.
   */
  public void persist(List<Lineitem> lineitems) throws ValidationException, PersistenceException;
  public void persist(List<Lineitem> lineitems, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
