/*
 * Makes DbStringMapping usable as a Mapping. Each constructor passes its arguments unchanged to
 * the superclass constructor with the same parameters.
 */
package blackboard.persist.impl.mapping;

/**
 * Maps a String to a character column; see <code>DbStringMapping</code>.
 */
public class StringMapping extends DbStringMapping implements Mapping
{
  public StringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * Adds the multi-byte flag to the five-argument form. This class only passes the flag on to the
   * superclass.
   */
  public StringMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
  }
}
