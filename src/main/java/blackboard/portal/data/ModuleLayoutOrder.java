package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * A 'value' object representing the layout order for a tab of modules, that is, the order
 * in which the module are to be displayed for the tab or layout.
 */
public class ModuleLayoutOrder 
extends BbObject
{

  /**
   * DataType object for the ModuleLayoutOrder
   */
  public static final DataType DATA_TYPE = new DataType( ModuleLayoutOrder.class );

  public ModuleLayoutOrder()
  {
    super();
  }//end ModuleLayoutOrder()


  /**
   * Get the layout Id of tab/layout with these modules listed in their order.
   * @return the layout Id
   */
  public Id getLayoutId()
  {
    return _layoutId;
  }


  /**
   * Set the layout Id of tab/layout with these modules listed in their order.
   * @param layoutId
   */
  public void setLayoutId( Id layoutId )
  {
    _layoutId = layoutId;
  }


  /**
   * Set the initial number of columns the layout has.
   * This method is idempotent, it can be called more than once.
   * 
   * @param numColumns the number of columns, must be > getNumberColumns()
   */
  public void setNumberColumns( int numColumns )
  {
    // Only grows the column list; a smaller count leaves existing columns and their module Ids in
    // place, so repeated calls with the same value add nothing.
    if (numColumns > _columns.size())
    {
      while (numColumns > _columns.size())
      {
        _columns.add( new ArrayList<Id>() );
      }
    }
    //else do nothing!
  }

  /**
   * Get the number of columns in this layout.
   * @return number of columns
   */
  public int getNumberColumns()
  {
    return _columns.size();
  }

  /**
   * Get the list of module Ids for a column.  Can be 0-based as 
   * the list is initialized to the number of columns for the layout.
   * @param colNum zero-based column number of layout from left to right
   * @return list of Ids to store in the column specified
   */
  public List<Id> getColumn( int colNum )
  {
    // Asking for a column past the end pads the list with empty columns up to colNum, so
    // getColumn(3) on a two-column layout leaves four columns. A negative colNum still fails on
    // the get below.
    if (colNum >= _columns.size())
    {
      while (colNum >= _columns.size())
      {
        _columns.add( new ArrayList<Id>() );
      }
    }
    // Returns the live inner list, not a copy, so callers that add to it change this layout order
    // directly.
    return _columns.get( colNum );
  }


  /**
   * Utility method to add a module id to a column list.
   * @param colNum column number to store modules in <code>moduleId</code>
   * @param moduleId Bbid of module to ad to the in order array list representing the column <code>colNum</code>
   */
  public void addModuleIdToColumn( int colNum, Id moduleId )
  {
    // Relies on getColumn growing the column list, so adding to a column that does not exist yet
    // creates it. Duplicate Ids are not filtered out.
    List<Id> columnIdList = getColumn( colNum );
    columnIdList.add( moduleId );
  }


  /* (non-Javadoc)
 * @see blackboard.data.BbObject#getDataType()
 */
@Override
public DataType getDataType()
  {
    return DATA_TYPE;
  }

  //Instance variables

  /**
   * The id of the tab/layout this module layout order
   * information is for.
   */
  private Id _layoutId;

  /**
   * List of list of modules ordered for each of the layout's columns.
   */
  private List<List<Id>> _columns = new ArrayList<List<Id>>( );
}
