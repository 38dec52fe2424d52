package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListItem;
import blackboard.platform.attributelist.AttributeListModel;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.impl.AttributeListSelectQuery;

import java.util.List;

/**
 * This is the public read side for lists. Persisting, moving columns and deleting lists are in
 * InternalAttributeListManager.
 */
public interface AttributeListManager
{
  /**
   * Retrieve a list query which can retrieve the data for all the base objects
   * being loaded in the list.
   * 
   * @param listId
   *          the list Id to load with
   * @return a query which loads the rows of the list
   * @throws AttributeListException
   */
  public AttributeListSelectQuery generateListQuery(ListId listId) throws AttributeListException;

  /**
   * Retrieve the list as a tabular data, but use a list query with new bind
   * variables to load it
   * 
   * @param listId
   *          the list Id to load with. If null, the whole set is returned (not
   *          advised).
   * @param query
   *          an AttributeListQuery for the list being pulled
   * @return The full list, loaded as a model.
   * @throws AttributeListException
   */
  public AttributeListModel getListModel(ListId listId, AttributeListSelectQuery query) throws AttributeListException;

  /**
   * Retrieve the list as a tabular data, just go get the defaults
   * 
   * @param listId
   *          the list Id to load with. If null, the whole set is returned (not
   *          advised).
   * @return The full list, loaded as a model.
   * @throws AttributeListException
   */
  public AttributeListModel getListModel(ListId listId) throws AttributeListException;

  /**
   * Retrieve the list as a tabular data, adding the rows to a given list model.
   * 
   * @param listId
   *          the list Id to load with. If null, the whole set is returned (not
   *          advised).
   * @param query
   *          an AttributeListSelectQuery for the list being pulled
   * @param listModel
   *          the list model object to add data to, from the query
   * 
   * @throws AttributeListException
   */
  public void getListModel(ListId listId, AttributeListSelectQuery query, AttributeListModel listModel)
      throws AttributeListException;

  /**
   * Make a beautiful list model based on our data list
   * 
   * @param listId
   * @param rows
   * @return a formatted AttributeListModel
   */
  public AttributeListModel createListModel(ListId listId, List<AttributeListItem> rows);

  /**
   * Just go generate some beautiful rows which correspond to a given list. NO
   * FORGETTING THE LIST ID, PEOPLE. THIS METHOD ASSUMES YOU ARE TRYING TO
   * GENERATE THE DEFAULT ROWS
   * 
   * @param rows
   * @return a formatted AttributeListModel
   */
  public AttributeListModel createListModel(List<AttributeListItem> rows);

  /**
   * Retrieve the default list columns for a given list
   * 
   * @param listId
   *          the Id of a given list
   * @return
   * @throws AttributeListException
   */
  public List<AttributeColumnDefinition> getDefaultListColumns(ListId listId) throws AttributeListException;

  /**
   * Retrieve a list's column definitions.
   * 
   * @param listId
   *          the list's unique Id
   * @return
   * @throws AttributeListException
   */
  public List<AttributeColumnDefinition> getListColumns(ListId listId) throws AttributeListException;

  /**
   * Retrieve a list by its ID
   * 
   * @param listId
   * @return
   * @throws AttributeListException
   */
  public AttributeList getList(ListId listId) throws AttributeListException;

}
