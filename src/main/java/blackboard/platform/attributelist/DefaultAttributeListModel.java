package blackboard.platform.attributelist;

import blackboard.persist.Id;

import java.util.List;

/**
 * A default implementation of an AttributeListModel, containing AttributeList
 * Items (rows) and AttributeColumnDefinitions. Has setters.
 * 
 */
public class DefaultAttributeListModel implements AttributeListModel
{

  private List<AttributeListItem> _rows;
  private List<AttributeColumnDefinition> _columns;

  /**
   * Creates a default list model with the specified columns and rows
   * 
   * @param columns
   *          the column definitions of the list
   * @param rows
   *          a list of rows, ordered by the priority of the object involved
   */
  public DefaultAttributeListModel(List<AttributeColumnDefinition> columns, List<AttributeListItem> rows)
  {
    // The lists are stored as given, not copied, so later changes the caller makes to them show up
    // in this model.
    setRows(rows);
    setColumns(columns);
  }

  /**
   * Set the rows of this model
   */
  @Override
  public void setRows(List<AttributeListItem> rows)
  {
    _rows = rows;
  }

  /**
   * Set the columns of this model
   */
  public void setColumns(List<AttributeColumnDefinition> columns)
  {
    _columns = columns;
  }

  @Override
  public List<AttributeColumnDefinition> getColumns()
  {
    return _columns;
  }

  @Override
  public Object getCellValue(AttributeColumnDefinition column, int rowIndex) throws IndexOutOfBoundsException
  {
    //validate that we're in range
    validateRowIndex(rowIndex);
    //retrieve the row in question
    AttributeListItem row = _rows.get(rowIndex);

    //retrieve the row's value, for the attribute in question
    return row.getValues().get(column.getColumnName());
  }

  /**
   * Get the number of rows in this list, or 0 if no rows are set.
   */
  @Override
  public int getSize()
  {
    // A null row list counts as empty and does not throw.
    return _rows == null ? 0 : _rows.size();
  }

  @Override
  public Id getBaseRowObjectId(int rowIndex) throws IndexOutOfBoundsException
  {
    //validate that we're in range
    validateRowIndex(rowIndex);
    // This is the row's "id" value, which can be null if the row never set it.
    return _rows.get(rowIndex).getBaseObjectId();
  }

  @Override
  public List<AttributeListItem> getRows()
  {
    return _rows;
  }
  
  @Override
  public String toString()
  {
    return "DefaultListModel [columns: " + _columns + "; rows" + _rows + "]";
  }

  //HELPERS
  /**
   * Validate that the row requested is within range of map. Throw an exception
   * if it is not.
   * 
   * @param rowIndex
   */
  private void validateRowIndex(int rowIndex) throws IndexOutOfBoundsException
  {
    //if rows are not defined, or the index is not below the row count, then we're out of range
    if (_rows != null && rowIndex + 1 <= _rows.size()) {
      return;
    } else {
      throw new IndexOutOfBoundsException("Row index " + rowIndex + " exceeds the bounds of this model (size "
          + this.getSize() + ")");
    }
  }

}
