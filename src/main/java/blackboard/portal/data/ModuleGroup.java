package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A group of users that modules are offered to: everyone, or the holders of one institution
 * role. The attribute names are the property names of ModuleGroupDbMap.
 */
public class ModuleGroup extends BbObject
{
  /**
   * DataType object for the ModuleGroup
   */
  public static final DataType DATA_TYPE = new DataType(ModuleGroup.class);

  private static final String TITLE = "Title";
  private static final String PORTAL_ROLE_ID = "PortalRoleId";
  private static final String MODULE_GROUP_TYPE = "ModuleGroupType";

  public static final class Type extends BbEnum
  {
    public final static Type EVERYONE = new Type("EVERYONE");
    public final static Type INST_ROLE = new Type("INST_ROLE");
    public final static Type DEFAULT = (Type) defineDefault(EVERYONE);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

  }

  public ModuleGroup()
  {
    _bbAttributes.setString(TITLE, null);
    _bbAttributes.setId(PORTAL_ROLE_ID, Id.UNSET_ID);
    _bbAttributes.setBbEnum(MODULE_GROUP_TYPE, Type.DEFAULT);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString(TITLE);
  }

  public Id getPortalRoleId()
  {
    return _bbAttributes.getSafeId(PORTAL_ROLE_ID);
  }

  public Type getModuleGroupType()
  {
    return (Type) _bbAttributes.getBbEnum(MODULE_GROUP_TYPE);
  }
}
