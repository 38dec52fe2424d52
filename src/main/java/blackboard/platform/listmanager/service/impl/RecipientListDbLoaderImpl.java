/*
 * Loads RecipientList objects from materialized_list and fills each one with its recipients, taken
 * from RecipientDbLoader's default instance. Each public method first reads the list rows through
 * RecipientListDbMap and then issues one recipient query per list. Every loaded list is cast to
 * RecipientListImpl so that setRecipients can be called, so the map must produce RecipientListImpl
 * objects.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.service.RecipientDbLoader;
import blackboard.platform.listmanager.service.RecipientListDbLoader;

import java.sql.Connection;
import java.util.List;

public class RecipientListDbLoaderImpl extends NewBaseDbLoader<RecipientList> implements RecipientListDbLoader
{
  @Override
  public RecipientList loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    RecipientListImpl list = (RecipientListImpl) loadList(id, con);
    List<Recipient> recipientList = loadRecipients(id, con);
    list.setRecipients(recipientList);
    return list;
  }

  @Override
  public List<RecipientList> loadByListDefinitionId(Id listDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
  { 
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListDbMap.MAP, "r");
    query.addWhere("parentListDefinitionId", listDefinitionId);
    // The lists and their recipients are both loaded with con, so the two reads
    // run on the same connection.
    List<RecipientList> lists = super.loadList(query, con);
    // One extra query per list: loading three lists for a definition runs one list query and then
    // three recipient queries.
    for(RecipientList list : lists)
    {
      ((RecipientListImpl) list).setRecipients(loadRecipients(list.getId(), con));
    }
    return lists;    
  }

  /**
   * Reads only the list row, without recipients; loadById adds them afterwards.
   */
  private RecipientList loadList(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListDbMap.MAP, "r");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Looks the recipient loader up on each call rather than holding it in a field.
   */
  private List<Recipient> loadRecipients(Id listId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    RecipientDbLoader recipientLoader = RecipientDbLoader.Default.getInstance();
    return recipientLoader.loadByListId(listId, con);
  }
}
