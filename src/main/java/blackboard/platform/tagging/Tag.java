package blackboard.platform.tagging;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A free-text tag. Tags are shared: one row per distinct value, linked to the objects that carry
 * it. Two tags are equal when their values are equal.
 */
public class Tag extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Tag.class);

  public Tag()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setString("value", null);
  }

  public Tag(String value)
  {
    this();
    setValue(value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getValue()
  {
    return _bbAttributes.getString("value");
  }

  public void setValue(String value)
  {
    _bbAttributes.setString("value", value);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof Tag))
    {
      return false;
    }
    String value = getValue();
    return value == null ? ((Tag) o).getValue() == null : value.equals(((Tag) o).getValue());
  }

  @Override
  public int hashCode()
  {
    String value = getValue();
    return value == null ? 0 : value.hashCode();
  }
}
