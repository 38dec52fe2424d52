/*
 * Registry entry tied to a forum, holding the inherited key and value plus a forum Id in the
 * shared attribute map and reporting its own DataType.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ForumRegistryEntry extends RegistryEntry
{

  private static final long serialVersionUID = -5885497308915747461L;
  public static final DataType DATA_TYPE = new DataType(ForumRegistryEntry.class);

  public ForumRegistryEntry()
  {
    this(null, null);
  }

  public ForumRegistryEntry(String strKey, String strValue)
  {
    super(strKey, strValue);
    // The forum Id stays UNSET_ID until setForumId assigns one.
    _bbAttributes.setId(ForumRegistryEntryDef.FORUM_ID, Id.UNSET_ID);
  }

  public Id getForumId()
  {
    return _bbAttributes.getSafeId(ForumRegistryEntryDef.FORUM_ID);
  }

  public void setForumId(Id iForumId)
  {
    _bbAttributes.setId(ForumRegistryEntryDef.FORUM_ID, iForumId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
