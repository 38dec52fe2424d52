package blackboard.persist.impl.mapping;

/**
 * Maps formatted text to a text column and a type column; see <code>DbFormattedTextMapping</code>.
 */
public class FormattedTextMapping extends DbFormattedTextMapping implements Mapping
{
  public FormattedTextMapping(String strName, String strTextColumnName, String strTypeColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }
}
