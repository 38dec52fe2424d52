package blackboard.persist.impl.mapping;

/**
 * Maps formatted text to a large text column and a type column; see <code>DbFormattedTextClobMapping</code>.
 */
public class FormattedTextClobMapping extends DbFormattedTextClobMapping implements Mapping
{
  public FormattedTextClobMapping(String strName, String strTextColumnName, String strTypeColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
  {
    super(strName, strTextColumnName, strTypeColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
  }
}
