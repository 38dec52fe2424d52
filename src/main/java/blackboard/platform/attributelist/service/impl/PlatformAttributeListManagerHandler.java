/*
 * Serves attribute lists whose list id is exactly of class ListId and rejects subclasses with
 * AttributeListException. createCustomizedList copies a base list into a new customized list and
 * persists it. getList loads a stored list and stamps it with the requested id. canHandle applies
 * the same exact-class test, so callers can check it before calling the other two methods.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListDbLoader;
import blackboard.platform.attributelist.service.AttributeListDbPersister;
import blackboard.platform.attributelist.service.AttributeListManagerHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.SortedSet;

public class PlatformAttributeListManagerHandler
  implements AttributeListManagerHandler
{
  public AttributeList createCustomizedList(ListId listId, AttributeList baseList)
  {
    // An exact class match is used, so any ListId subclass falls through to the exception below.
    if(listId.getClass() == ListId.class)
    {
      AttributeList newList = new AttributeList();
      newList.setHandle(baseList.getHandle());
      newList.setEntityKey(baseList.getEntityKey());
      newList.setType(AttributeListTypes.ColumnType.Customized);

      // We always have the same columns, but with different ids!
      SortedSet<AttributeColumnDefinition> defaultColumns = baseList.getColumns();
      ArrayList<AttributeColumnDefinition> newColumns = new ArrayList<AttributeColumnDefinition>();
      for(AttributeColumnDefinition col : defaultColumns)
      {
        // Each column must be an AttributeListColumnDefinitionImpl or the cast throws
        // ClassCastException; the clones get UNSET_ID so they are not tied to the base list's
        // stored ids.
        AttributeListColumnDefinitionImpl newCol =
          (AttributeListColumnDefinitionImpl)((AttributeListColumnDefinitionImpl)col).clone();
        newCol.setId(Id.UNSET_ID);
        newColumns.add(newCol);
      }

      // Set the list identifier - we don't worry about id
      newList.setListId(listId);

      // Add the columns
      newList.addAll(newColumns);
      // Add the permanent columns
      newList.addAllPermanentColumns(baseList.getPermanentColumns());

      // And persist!
      try
      {
        // Runs only after all columns are added; any failure, checked or not, becomes an
        // AttributeListException with the cause kept.
        AttributeListDbPersister.Default.getInstance().
        persistHeavy(newList);
      }
      catch(Exception e)
      {
        throw new AttributeListException("Could not persist list", e);
      }

      // The returned list holds cloned columns but the base list's own permanent column objects.
      return newList;
    }
    else
      throw new AttributeListException("Invalid call to platform attribute list handler for list id: " + listId);
  }

  public AttributeList getList(ListId listId, Connection con)
  throws PersistenceException
  {
    if(listId.getClass() == ListId.class)
    {
      // Loads with the caller's connection, then replaces the loaded id with the incoming one, so
      // the caller gets back the id it asked with.
      AttributeListDbLoader loader = AttributeListDbLoader.Default.getInstance();
      AttributeList list = loader.loadList(listId, con);
      // Set the incoming list identifier
      list.setListId(listId);
      return list;
    }
    else
      throw new AttributeListException("Invalid call to platform attribute list handler for list id: " + listId);
  }

  public boolean canHandle(ListId id)
  {
    // Return true if explicitly a list Id
    return id.getClass() == ListId.class;
  }
}
