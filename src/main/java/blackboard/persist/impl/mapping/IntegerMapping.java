package blackboard.persist.impl.mapping;

/**
 * Maps an Integer to a numeric column; see <code>DbIntegerMapping</code>.
 */
public class IntegerMapping extends DbIntegerMapping implements Mapping
{
  public IntegerMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
