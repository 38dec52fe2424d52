/*
 * Keeps one menu entry of a design template as named values in the inherited attribute map, read
 * and written through typed accessors over fixed string keys. The nested Target enum holds the
 * kinds of thing an entry can open. The constructor sets every key before any accessor runs, so
 * each getter reads a key that is already present.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * An entry of the course menu of a design template; courses made from the template get a course
 * menu entry for each.
 */
public class DesignTemplateCourseToc extends BbObject
{
  /**
   * One type tag shared by all instances and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(DesignTemplateCourseToc.class);

  public DesignTemplateCourseToc()
  {
    // A new entry has no label, URL, template or handle, and its target is Target.DEFAULT. It
    // opens in the same window and is enabled, relabeling is off, guests and observers are
    // allowed, and Position is -1.
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setString("TemplateUid", null);
    _bbAttributes.setBbEnum("TargetType", Target.DEFAULT);
    _bbAttributes.setBoolean("LaunchInNewWindow", false);
    _bbAttributes.setBoolean("IsEnabled", true);
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setBoolean("RelabelInd", false);
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setBoolean("AllowObservers", true);
    _bbAttributes.setBoolean("AllowGuests", true);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public void setLabel(String label)
  {
    _bbAttributes.setString("Label", label);
  }

  public String getUrl()
  {
    return _bbAttributes.getSafeString("Url");
  }

  public void setUrl(String url)
  {
    _bbAttributes.setString("Url", url);
  }

  public String getTemplateUid()
  {
    return _bbAttributes.getSafeString("TemplateUid");
  }

  public void setTemplateUid(String templateUid)
  {
    _bbAttributes.setString("TemplateUid", templateUid);
  }

  public Target getTargetType()
  {
    // The cast holds because the constructor and setTargetType only ever store Target values under
    // this key.
    return (Target) _bbAttributes.getBbEnum("TargetType");
  }

  public void setTargetType(Target targetType)
  {
    _bbAttributes.setBbEnum("TargetType", targetType);
  }

  public boolean getLaunchInNewWindow()
  {
    return _bbAttributes.getSafeBoolean("LaunchInNewWindow");
  }

  public void setLaunchInNewWindow(boolean launchInNewWindow)
  {
    _bbAttributes.setBoolean("LaunchInNewWindow", launchInNewWindow);
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean isEnabled)
  {
    _bbAttributes.setBoolean("IsEnabled", isEnabled);
  }

  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  public void setInternalHandle(String internalHandle)
  {
    _bbAttributes.setString("InternalHandle", internalHandle);
  }

  /**
   * What a design template menu entry points at.
   */
  public static final class Target extends BbEnum
  {
    public static final Target APPLICATION = new Target("APPLICATION");
    public static final Target CONTENT = new Target("CONTENT");
    public static final Target LINK = new Target("LINK");
    public static final Target STAFF_INFO = new Target("STAFF_INFO");
    public static final Target URL = new Target("URL");
    public static final Target DIVIDER = new Target("DIVIDER");
    public static final Target MODULE = new Target("MODULE");
    public static final Target SUBHEADER = new Target("SUBHEADER");
    /**
     * defineDefault makes APPLICATION the default, and the constructor stores that as the target
     * of every new entry.
     */
    public static final Target DEFAULT = (Target) defineDefault(APPLICATION);

    /**
     * The constructor is private, so the eight constants above are the only Target instances.
     */
    private Target(String name)
    {
      super(name);
    }
  }
}
