package blackboard.persist.impl.mapping;

/**
 * Maps a Float to a numeric column; see <code>DbFloatMapping</code>.
 */
public class FloatMapping extends DbFloatMapping implements Mapping
{
  public FloatMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
