/*
 * Saves and deletes channel rows through ChannelDbMap, and each no-connection overload passes a
 * null connection on. No cache is notified, which fits the channel loader, since it does not
 * cache.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Channel;
import blackboard.portal.persist.ChannelDbPersister;

import java.sql.Connection;

public class ChannelDbPersisterImpl extends NewBaseDbPersister<Channel>
  implements ChannelDbPersister
{
  public void persist(Channel target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Channel target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(ChannelDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ChannelDbMap.MAP);
    // Deletes by the id mapping, column pk1, and issues no delete for the channel's items; the
    // item persister's deleteByChannelId does that.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }
}
