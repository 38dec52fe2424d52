package blackboard.persist.impl.mapping;

/**
 * Maps a Boolean to a Y/N column; see <code>DbBooleanMapping</code>.
 */
public class BooleanMapping extends DbBooleanMapping implements Mapping
{
  public BooleanMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
