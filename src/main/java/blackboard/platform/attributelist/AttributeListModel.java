package blackboard.platform.attributelist;

import java.util.List;

/**
 * A model containing the data for a list, the columns, etc, etc. A model can
 * contain the data for a list destined for your framework to display, or a list
 * destined for your database to format and condition.
 * 
 */
public interface AttributeListModel
{

  /**
   * Get the value of a particular attribute in a given row.
   * 
   * @param column
   * @param rowIndex
   *          a zero-indexed row. If this value exceeds the model's set of rows, an
   *          error will result
   * @return the value of this cell, of the indicated type
   * @throws IndexOutOfBoundsException
   */
  public Object getCellValue(AttributeColumnDefinition column, int rowIndex) throws IndexOutOfBoundsException;

  /**
   * This call can be used to set the list model's set of rows by hand. Do so
   * very intentionally - the getBaseRowObjectId needs the same number of rows
   * to function
   * 
   * @param rows
   */
  public void setRows(List<AttributeListItem> rows);

  /**
   * Get the full set of columns involved in this list.
   * 
   * @return The full list of column definitions
   */
  public List<AttributeColumnDefinition> getColumns();

  /**
   * Get the full set of rows, saved as AttributeList items.
   * 
   * @return The full list of rows
   */
  public List<AttributeListItem> getRows();

  /**
   * The number of rows in this list model
   * 
   * @return row count of this list model
   */
  public int getSize();

  /**
   * Retrieve the ID of the base object of a row. Most query engines allow you
   * to specify one "key" ID. This convenience method allows for that object's
   * id to be returned.
   * 
   * @param rowIndex
   *          a zero-indexed row. If this value exceeds the model's set of rows,
   *          an error will result
   * @return The Id in question
   * @throws IndexOutOfBoundsException
   */
  public Object getBaseRowObjectId(int rowIndex) throws IndexOutOfBoundsException;
}
