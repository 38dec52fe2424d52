/*
 * Serves attribute lists, which are column sets over one entity type, together with their row
 * data, and edits and saves those lists. A list is located by asking a fixed, ordered set of
 * handler extensions, and the first that accepts the ListId supplies it. Row data comes from an
 * AttributeListSelectQuery built from the list (or from caller-chosen columns), run through the
 * platform persistence manager. The column edits (move, label, initial sort) only change the
 * in-memory list, while addColumn, persistList and deleteList write to the database through the
 * list persister.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListItem;
import blackboard.platform.attributelist.AttributeListModel;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.DefaultAttributeListModel;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.attributelist.service.AttributeListDbLoader;
import blackboard.platform.attributelist.service.AttributeListDbPersister;
import blackboard.platform.attributelist.service.AttributeListManager;
import blackboard.platform.attributelist.service.AttributeListManagerHandler;
import blackboard.platform.attributelist.service.InternalAttributeListManager;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

/**
 * Default implementation for {@link AttributeListManager}
 */
public class AttributeListManagerImpl implements AttributeListManager, InternalAttributeListManager
{
  private static final String EXTENSION_POINT = "blackboard.platform.attributeListManager";
  /**
   * Built once, when the class loads, and shared by every instance; registry extensions come first
   * and the platform handler is appended last.
   */
  private static Collection<AttributeListManagerHandler> _extensions = loadExtensions();
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getDefaultListColumns(blackboard.platform.attributelist.ListId)
   */
  public List<AttributeColumnDefinition> getDefaultListColumns(ListId id) throws AttributeListException
  {
    AttributeList list = getDefaultList(id);
    // Copies the set into a new ArrayList in its iteration order, so callers can index or reorder
    // it without touching the list's own set; the column objects themselves are shared.
    return new ArrayList<AttributeColumnDefinition>(list.getColumns());
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getListColumns(blackboard.platform.attributelist.ListId)
   */
  public List<AttributeColumnDefinition> getListColumns(ListId id) throws AttributeListException
  {
    AttributeList list = getList(id);
    return new ArrayList<AttributeColumnDefinition>(list.getColumns());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#generateListQuery(blackboard.platform.attributelist.ListId)
   */
  public AttributeListSelectQuery generateListQuery(ListId id) throws AttributeListException
  {
    AttributeList list = getList(id);
    
    return new AttributeListSelectQuery(list);
  }
  
  /**
   * Generates a query for the requested list ID that will query by the columns specified by the parameter
   * @param id The list ID
   * @param columns The columns to query by
   * @return The built query
   */
  public AttributeListSelectQuery generateListQuery(ListId id, List<AttributeColumnDefinition> columns)
  {
    // Only the entity type and permanent columns come from the stored list; the visible columns
    // are the caller's, so they need not belong to the list. No throws clause is declared, so an
    // AttributeListException from getList propagates unchecked.
    AttributeList list = getList(id);
    
    return new AttributeListSelectQuery(list.getEntityDataType(), columns, 
        new ArrayList<PermanentColumnDefinition>(list.getPermanentColumns()));
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getListData(blackboard.platform.attributelist.ListId)
   */
  public List<AttributeListItem> getListData(ListId id) throws Exception
  {
    AttributeListSelectQuery query = generateListQuery(id);
    return getListData(id, query);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getListModel(blackboard.platform.attributelist.ListId, blackboard.platform.attributelist.service.impl.AttributeListSelectQuery)
   */
  public DefaultAttributeListModel getListModel(ListId id, AttributeListSelectQuery query) 
    throws AttributeListException
  {
    List<AttributeListItem> data = getListData(id, query);
    
    // The model's columns are the query's visible columns, not necessarily the list's full column
    // set.
    return new DefaultAttributeListModel(query.getVisibleColumns(), data);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getListModel(blackboard.platform.attributelist.ListId)
   */
  public DefaultAttributeListModel getListModel(ListId id) throws AttributeListException
  {
    AttributeListSelectQuery query = generateListQuery(id);
    return getListModel(id, query);
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#getListModel(blackboard.platform.attributelist.ListId, blackboard.platform.attributelist.service.impl.AttributeListSelectQuery, blackboard.platform.attributelist.AttributeListModel)
   */
  public void getListModel(ListId id, AttributeListSelectQuery query, AttributeListModel model) 
    throws AttributeListException
  {
    List<AttributeListItem> data = getListData(id, query);
    // Replaces only the rows of the caller's model; its columns are left as they were.
    model.setRows(data);
  }

  /**
   * @see blackboard.platform.attributelist.AttributeListManager#getListData(blackboard.platform.attributelist.ListId, blackboard.platform.attributelist.service.impl.AttributeListSelectQuery)
   */
  public List<AttributeListItem> getListData(ListId id, AttributeListSelectQuery query) 
    throws AttributeListException
  {
    try
    {
      BbPersistenceManager _bpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The query has to run before QueryLoader reads its results. Any failure in either step,
      // including lookup of the persistence manager, is rewrapped with the list id.
      _bpm.runDbQuery(query);
      return new QueryLoader<AttributeListItem>().getResults(query);
    }
    catch (Exception e)
    {
      throw new AttributeListException("Could not load data for list [" 
                                     + id
                                     + "]", 
                                       e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getList(blackboard.platform.attributelist.ListId)
   */
  public AttributeList getList(ListId listId) throws AttributeListException
  {
    
    try
    {
      // Handlers are tried in the order loadExtensions built, so the first one whose canHandle
      // accepts the id wins and later ones are never asked.
      for (AttributeListManagerHandler extension : _extensions)
      {
        if (extension.canHandle(listId))
        {
          // The second argument is always passed as null from here.
          return extension.getList(listId, null);
        }
      }
      // Reached only when no handler accepts the id.
      throw new AttributeListException("Could not find appropriate extension to create a customized list "
                                     + "for id: " + listId);
    }
    catch(PersistenceException e)
    {
      throw new AttributeListException("Could not load list [" 
                                     + listId
                                     + "]",
                                       e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.AttributeListManager#getDefaultList(blackboard.platform.attributelist.ListId)
   */
  public AttributeList getDefaultList(ListId id) throws AttributeListException
  {
    try
    {
      AttributeListDbLoader loader = AttributeListDbLoader.Default.getInstance();
      return loader.loadDefaultList(id);
    }
    catch(PersistenceException e)
    {
      throw new AttributeListException("Could not load list [" + id + "]",
                                        e);
    }
  }

  /**
   * @see blackboard.platform.attributelist.AttributeListManager#getListData(blackboard.platform.attributelist.ListId, java.util.List)
   */
  public List<AttributeListItem> getListData(ListId id, List<AttributeColumnDefinition> columns)
      throws AttributeListException
  {
    return getListData(id, generateListQuery(id, columns));
  }

  /**
   * @see blackboard.platform.attributelist.AttributeListManager#createListModel(blackboard.platform.attributelist.ListId, java.util.List)
   */
  public AttributeListModel createListModel(ListId id, List<AttributeListItem> rows)
  {
    return new DefaultAttributeListModel(getListColumns(id), rows);
  }

  /**
   * Don't use this, we need an id
   */
  public AttributeListModel createListModel(List<AttributeListItem> rows)
  {
    throw new RuntimeException("Do not use this method. Use createListModel(ListId, List<AttributeListItem> instead.");
  }

  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#persistList(blackboard.platform.attributelist.AttributeList)
   */
  public void persistList(AttributeList list) throws AttributeListException
  {
    try
    {
      AttributeListDbPersister.Default.getInstance().persistHeavy(list);
    }
    catch(Exception e)
    {
      throw new AttributeListException("Could not save column set: " +
                                       list.getEntityKey(), e);
    }
  }

  /**
   * @see blackboard.platform.attributelist.AttributeListManager#loadList(blackboard.persist.Id)
   */
  public AttributeList loadList(Id id) throws AttributeListException
  {
    try
    {
      AttributeList list = AttributeListDbLoader.Default.getInstance().loadListById(id);
      // The ListId is rebuilt from the loaded list's handle before it is returned.
      list.setListId(new ListId(list.getHandle()));
      return list;
    }
    catch(Exception e)
    {
      throw new AttributeListException("Error loading column set for column set id: [" + id +  "]", e);
    }
  }

  /**
   * @see blackboard.platform.attributelist.AttributeListManager#moveColumn(blackboard.platform.attributelist.AttributeList, int, int)
   */
  public AttributeList moveColumn(AttributeList list, int oldPosition, int newPosition)
  {
    ArrayList<AttributeColumnDefinition> columns = new ArrayList<AttributeColumnDefinition>();
    columns.addAll(list.getColumns());
    
    // Indices are positions in the set's iteration order; an out-of-range index makes ArrayList
    // throw before anything is changed. Example: [A,B,C,D] moved from 0 to 2 becomes [B,C,A,D]
    // after the remove and insert.
    AttributeColumnDefinition moved = columns.remove(oldPosition);
    columns.add(newPosition, moved);
    
    // Renumbers every column to match its new index, so the [B,C,A,D] example gets positions
    // 0,1,2,3. A column of another implementation class stops the loop with an exception, leaving
    // earlier columns already renumbered but the list's set not yet rebuilt.
    for (int i = 0; i < columns.size(); i ++)
    {
      AttributeColumnDefinition c = columns.get(i); 
      if (!(c instanceof AttributeListColumnDefinitionImpl))
      {
        throw new UnsupportedOperationException("Unable to reorder columns, column type of an unknown class.");
      }
      AttributeListColumnDefinitionImpl implColumn = (AttributeListColumnDefinitionImpl)c;
      implColumn.setPosition(i);
    }
    // The set is cleared and refilled after the positions change, so each column is placed again
    // using its new values. Nothing is saved here; the caller must call persistList.
    list.getColumns().clear();
    list.addAll(columns);
    return list;
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#loadOrCreateCustomList(blackboard.platform.attributelist.ListId)
   */
  public AttributeList loadOrCreateCustomList(ListId listId) throws AttributeListException
  {
    AttributeList list = getList(listId);
    // Thrown before the type is checked, so even a Customized list that is not customizable is
    // rejected.
    if (!list.isCustomizable())
    {
      throw new RuntimeException("Cannot customize a non-customizable list");
    }

    AttributeList returnList;
    switch(list.getType())
    {
      // A Default list is never edited in place: a handler makes a customized copy of it instead.
      case Default:
        returnList = createCustomizedList(listId, list);
        break;
      case Customized:
      // Customized and ContextCustomized lists are already per-context copies and are returned
      // unchanged.
      case ContextCustomized:
        returnList = list;
        break;
      default:
        throw new AttributeListException("Unknown list type: " + list.getType());
    }
    return returnList;
  }
  
  private AttributeList createCustomizedList(ListId listId, AttributeList defaultList)
  {
    // Uses the same first-match handler order as getList, so the handler that served the default
    // list is normally the one that customizes it.
    for (AttributeListManagerHandler extension : _extensions)
    {
      if (extension.canHandle(listId))
      {
        return extension.createCustomizedList(listId, defaultList);
      }
    }
    throw new AttributeListException("Could not find appropriate extension to create a customized list "
                                   + "for id: " + listId);
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#addColumn(blackboard.platform.attributelist.AttributeList, java.lang.String, blackboard.persist.metadata.PropertyAttributeDefinition, boolean, boolean)
   */
  public void addColumn(AttributeList list, String columnName, PropertyAttributeDefinition definition, boolean isReference, boolean isDefaultSort)
  {
    AttributeListColumnDefinitionImpl column = new AttributeListColumnDefinitionImpl();
    column.setAttributeName(definition.getName());
    column.setAttributeEntityKey(EntityTypeRegistryFactory.getInstance().getKey(definition.getEntityDataType()));
    column.setCustomLabel(columnName);
    column.setReference(isReference);
    column.setInitialSort(isDefaultSort);
    // Appends the column at the end: with 3 existing columns it gets position 3.
    column.setPosition(list.getColumns().size());
    column.setPermanent(false);
    column.setLockType(AttributeListTypes.LockType.none);
    // Every value type except FormattedText is sortable.
    column.setSortable(definition.getValueType() != PropertyAttributeDefinition.ValueType.FormattedText);
    
    // Keeps at most one initial sort column by clearing the flag on all existing columns before
    // the new flagged column is added. The cast throws ClassCastException for any other column
    // implementation.
    if (isDefaultSort)
    {
      SortedSet<AttributeColumnDefinition> columns = list.getColumns();
      for (AttributeColumnDefinition c : columns)
      {
        AttributeListColumnDefinitionImpl cImpl = (AttributeListColumnDefinitionImpl)c;
        cImpl.setInitialSort(false);
      }
    }
    list.add(column);
    // Saves the whole list through persistHeavy. For a list that already exists, that deletes and
    // reinserts all of its columns rather than inserting only the new one.
    persistList(list);
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#setInitialSortColumn(blackboard.platform.attributelist.AttributeList, blackboard.platform.attributelist.AttributeColumnDefinition)
   */
  public void setInitialSortColumn(AttributeList list, AttributeColumnDefinition column)
  {
    // Only a column equal to the argument is flagged, so if the argument is not in the list then
    // every column ends up unflagged. The change is made in memory only and is not persisted.
    SortedSet<AttributeColumnDefinition> columns = list.getColumns();
    for (AttributeColumnDefinition definition : columns)
    {
      AttributeListColumnDefinitionImpl columnImpl = (AttributeListColumnDefinitionImpl)definition;
      if (columnImpl.equals(column))
      {
        columnImpl.setInitialSort(true);
      }
      else
      {
        columnImpl.setInitialSort(false);
      }
    }
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#setColumnLabel(blackboard.platform.attributelist.AttributeList, blackboard.platform.attributelist.AttributeColumnDefinition, java.lang.String)
   */
  public void setColumnLabel(AttributeList list, AttributeColumnDefinition column, String columnLabel)
  {
    // Only the in-memory column changes; the list argument is not used, and the label is saved
    // only when the list is later persisted.
    AttributeListColumnDefinitionImpl columnImpl = (AttributeListColumnDefinitionImpl)column;
    columnImpl.setCustomLabel(columnLabel);
  }
  
  /**
   * @see blackboard.platform.attributelist.AttributeListManager#deleteList(blackboard.platform.attributelist.AttributeList)
   */
  public void deleteList(AttributeList list) throws AttributeListException
  {
    try
    {
      // Delete is by the list's own Id through the list persister; any failure, including a
      // missing key, is rewrapped with that Id.
      AttributeListDbPersister.Default.getInstance().deleteById(list.getId());
    }
    catch(Exception e)
    {
      throw new AttributeListException("Unable to delete list with Id " + list.getId(), e);
    }
  }

  

  /**
   * Load the appropriate extensions for looking up the list.
   * Looks in the SPI registry for the appropriate extensions.
   * @return The collection of extensions for handling lists.
   */
  private static Collection<AttributeListManagerHandler> loadExtensions()
  {
    // Copies the registry's extensions into a modifiable list so the built-in handler can be
    // appended.
    List<AttributeListManagerHandler> extensions = new ArrayList<AttributeListManagerHandler>(ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT));
    // Appended last so that any registered extension accepting a ListId is chosen ahead of the
    // platform handler.
    extensions.add(new PlatformAttributeListManagerHandler());
    return extensions;
  }

  }
