/*
 * Saves StaffInfo objects through StaffInfoDbMap and deletes them by id; the forms without a
 * connection pass null to the connection forms.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;

import java.sql.Connection;

/**
 * Stores and deletes StaffInfo rows.
 */
public class StaffInfoDbPersisterImpl extends NewBaseDbPersister<StaffInfo> implements StaffInfoDbPersister
{
  public void persist(StaffInfo staffInfo) throws ValidationException, PersistenceException
  {
    persist(staffInfo, null);
  }

  public void persist(StaffInfo staffInfo, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(StaffInfoDbMap.MAP, staffInfo, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Only the row whose pk1 equals the id is removed; rows whose parent_pk1 points at it are not
    // touched by this query.
    SimpleDeleteQuery query = new SimpleDeleteQuery(StaffInfoDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }
}
