package blackboard.platform.batch.feed;

/**
 * One data line of a batch feed file, with the header naming its columns.
 */
public class DataRow
{
  private final String[] _header;

  private final String[] _values;

  public DataRow(String[] header, String[] values)
  {
    _header = header;
    _values = values;
  }

  /**
   * @return the value in the named column, or null if the line has no such column
   */
  public String getValue(String column)
  {
    for (int i = 0; i < _header.length && i < _values.length; i++)
    {
      if (_header[i].equals(column))
      {
        return _values[i];
      }
    }
    return null;
  }
}
