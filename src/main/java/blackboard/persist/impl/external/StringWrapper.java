package blackboard.persist.impl.external;

/**
 * Wrap a value passed to setValue in this to mark its column as nvarchar or nchar. The helper then
 * binds it with setNString.
 */
public class StringWrapper
{
  private final String _value;
  private final boolean _isTargetColumnMultibyte;
  
  /**
   * Constructs an Object to carry a String and information about its eventual target column.
   * 
   * @param value the String value
   * @param isTargetColumnMultibyte boolean indicating that the column this String value will be marshalled to is 
   * nvarchar or nchar
   */
  public StringWrapper(final String value, final boolean isTargetColumnMultibyte)
  {
    super();
    _value = value;
    _isTargetColumnMultibyte = isTargetColumnMultibyte;
  }

  /**
   * @return the String value
   */
  public String getValue()
  {
    return _value;
  }

  /**
   * @return the _isTargetColumnMultibyte
   */
  public boolean isTargetColumnMultibyte()
  {
    return _isTargetColumnMultibyte;
  }
}
