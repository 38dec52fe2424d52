/*
 * Saves and deletes channel items through ChannelItemDbMap, either one item by id or every item of
 * one channel. Each no-connection overload passes a null connection on, and no cache is involved.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.persist.ChannelItemDbPersister;

import java.sql.Connection;

public class ChannelItemDbPersisterImpl extends NewBaseDbPersister<ChannelItem>
  implements ChannelItemDbPersister
{
  public void persist(ChannelItem target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(ChannelItem target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(ChannelItemDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ChannelItemDbMap.MAP);
    // The parameter name id selects the pk1 mapping, so one item is targeted.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }

  public void deleteByChannelId(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteByChannelId(id, null);
  }

  public void deleteByChannelId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ChannelItemDbMap.MAP);
    // Binds the channel id to the ChannelId mapping, so the delete targets rows by channel_pk1
    // rather than by pk1.
    query.addParameter("ChannelId", id);

    super.runQuery(query, con);
  }
}
