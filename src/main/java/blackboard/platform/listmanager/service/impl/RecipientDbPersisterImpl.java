/*
 * Writes and removes deployment_recipient rows through RecipientDbMap, always on the connection
 * the caller supplies. deleteByListId clears every recipient of one list at once, which
 * RecipientListDbPersisterImpl relies on before it saves a list's recipients again.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.RecipientDbPersister;

import java.sql.Connection;

/**
 * Implementation of persist methods and interface
 */
public class RecipientDbPersisterImpl extends NewBaseDbPersister<Recipient> implements RecipientDbPersister
{
  public RecipientDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void deleteByListId(Id listId, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientDbMap.MAP);
    // Matches on the parentListId property, which RecipientDbMap ties to materialized_list_pk1, so
    // all rows for that list go in one statement.
    query.addWhere("parentListId", listId);
    super.runQuery(query, con);
  }

  @Override
  public void persist(Recipient recipient, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(RecipientDbMap.MAP, recipient, con);
  }
}
