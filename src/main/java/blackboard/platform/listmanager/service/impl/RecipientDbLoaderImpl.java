/*
 * Reads Recipient rows from deployment_recipient through RecipientDbMap, on the connection the
 * caller passes, either one row by id or every row that belongs to one materialized list.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.RecipientDbLoader;

import java.sql.Connection;
import java.util.List;

public class RecipientDbLoaderImpl extends NewBaseDbLoader<Recipient> implements RecipientDbLoader
{
  @Override
  public Recipient loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientDbMap.MAP, "r");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<Recipient> loadByListId(Id listId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientDbMap.MAP, "r");
    // The literal must equal RecipientDef.RECIPIENT_LIST_PK1, the property that RecipientDbMap
    // binds to the materialized_list_pk1 column.
    query.addWhere("parentListId", listId);
    return super.loadList(query, con);
  }
}
