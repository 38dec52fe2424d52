package blackboard.persist.impl.mapping;

/**
 * Maps a Long to a numeric column; see <code>DbLongMapping</code>.
 */
public class LongMapping extends DbLongMapping implements Mapping
{
  public LongMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
