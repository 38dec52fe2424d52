package blackboard.platform.attributelist.service;

import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.ListId;

/**
 * The internal API for an attribute list manager. To be robust (customized
 * attribute lists, etc), and user-friendly, but not permitted for the faint of
 * heart.
 * 
 */
public interface InternalAttributeListManager
{

  /**
   * Persists the entirety of a list and all its columns into the database.
   * 
   * @param list
   * @throws AttributeListException
   */
  public void persistList(AttributeList list) throws AttributeListException;

  /**
   * Retrieve a list by its ID
   * 
   * @param listId
   * @return
   * @throws AttributeListException
   */
  public AttributeList loadList(Id listId) throws AttributeListException;

  /**
   * Loads a user's customized list OR creates one ready to be augmented.
   * 
   * @param listId
   *          the default ListId (so that we can find the associated column sets)
   * @return a configured (loaded or brand new) AttributeList object.
   */
  public AttributeList loadOrCreateCustomList(ListId listId) throws AttributeListException;

  /**
   * Moves a column around based on... whoever was moving it. Note that this
   * method will not make any automatic changes a la locked columns - the sender
   * must do this if necessary.
   * 
   * @param list
   *          the list holding the column
   * @param columnOldIndex
   *          the current position of the column
   * @param columnNewIndex
   *          the desired position of the column
   */
  public AttributeList moveColumn(AttributeList list, int columnOldIndex, int columnNewIndex);

  /**
   * Adds a column to the list and musters up an ontology position for
   * itself...
   * 
   * @param list
   * @param name
   * @param attributeDefinition
   * @param spreadsheetReadOnly
   *          whether or not this column should be in a spreadsheet mode editable
   *          or not
   * @param hidden
   *          whether or not this column should be marked hidden by default
   */
  public void addColumn(AttributeList list, String name, PropertyAttributeDefinition attributeDefinition,
      boolean spreadsheetReadOnly, boolean hidden);

  /**
   * Sets the sort column of an attribute list object. The result is that this
   * column will now always be sorted on, and is therefore forced as the first
   * 'sort' column in any sort scheme currently in effect. If the column already
   * has some kind of sort order (such as a "first" or "last" designation), the
   * result will be as if you just told it to "first, ASC". If this column has no
   * sort orders, we will assume "ASC".
   * 
   * However, if one of the first column-sort directions already set is the same
   * as what this column was set to, nothing will change.
   * 
   * @param column
   *          the column to set as the sort column.
   */
  public void setInitialSortColumn(AttributeList list, AttributeColumnDefinition column);
  
  /**
   * Sets the column label of an attribute column. If the label is null, the column name will be reset to the default
   * and the column label will be ignored.
   * 
   * @param column
   *          the column to edit.
   * @param label
   *          the label to set as the edit. Set to null to set as default
   */
  public void setColumnLabel(AttributeList list, AttributeColumnDefinition column, String label);

  /**
   * Delete an attributed list its columns, associated rubrics and other related
   * info.
   * 
   * @param list
   *          the list to delete
   */
  public void deleteList(AttributeList list) throws AttributeListException;

}
