package blackboard.persist.impl.mapping;

/**
 * Maps a BbEnum to a column through the values bound to it; see <code>DbBbEnumMapping</code>.
 */
public class BbEnumMapping extends DbBbEnumMapping implements Mapping
{
  public BbEnumMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
