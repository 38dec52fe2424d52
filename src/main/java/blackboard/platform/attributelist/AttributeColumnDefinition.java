package blackboard.platform.attributelist;

/**
 * A visible column of a list. Its column name is the key of its value in each row.
 */
public interface AttributeColumnDefinition extends AttributeColumn
{
  public String getColumnName();

  public int getPosition();
}
