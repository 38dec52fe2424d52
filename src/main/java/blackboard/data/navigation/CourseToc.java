package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

/**
 * An entry of a course menu: a content area, tool, link, module page, URL, divider or subheader.
 */
public class CourseToc extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseToc.class);

  /**
   * Bundle in which labels that are resource keys are looked up.
   */
  public static final String RESOURCE_BUNDLE = "design_template_item";

  public CourseToc()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setBbEnum("TargetType", Target.DEFAULT);
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setBoolean("LaunchInNewWindow", false);
    _bbAttributes.setBoolean("IsEnabled", true);
    _bbAttributes.setBoolean("IsEntryPoint", false);
    _bbAttributes.setBoolean("AllowObservers", true);
    _bbAttributes.setBoolean("AllowGuests", true);
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setBoolean("ContentAvailable", true);
    _bbAttributes.setBoolean("ContentEmpty", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  /**
   * @return the id of the content folder behind a content area entry
   */
  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id contentId)
  {
    _bbAttributes.setId("ContentId", contentId);
  }

  /**
   * @return the label as stored, which may be a resource key
   */
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  /**
   * @return the label, localized when it is stored as a resource key
   */
  public String getLabel()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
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

  public Target getTargetType()
  {
    return (Target) _bbAttributes.getBbEnum("TargetType");
  }

  public void setTargetType(Target target)
  {
    _bbAttributes.setBbEnum("TargetType", target);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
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

  /**
   * @return whether the course opens at this entry
   */
  public boolean getIsEntryPoint()
  {
    return _bbAttributes.getSafeBoolean("IsEntryPoint");
  }

  public void setIsEntryPoint(boolean isEntryPoint)
  {
    _bbAttributes.setBoolean("IsEntryPoint", isEntryPoint);
  }

  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean("AllowObservers");
  }

  public void setAllowObservers(boolean allowObservers)
  {
    _bbAttributes.setBoolean("AllowObservers", allowObservers);
  }

  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean("AllowGuests");
  }

  public void setAllowGuests(boolean allowGuests)
  {
    _bbAttributes.setBoolean("AllowGuests", allowGuests);
  }

  public String getInternalHandle()
  {
    return _bbAttributes.getString("InternalHandle");
  }

  public void setInternalHandle(String internalHandle)
  {
    _bbAttributes.setString("InternalHandle", internalHandle);
  }

  /**
   * Set by the loader: whether the content folder behind the entry is available.
   */
  public void setContentAvailable(boolean contentAvailable)
  {
    _bbAttributes.setBoolean("ContentAvailable", contentAvailable);
  }

  /**
   * @return whether the content folder behind the entry holds nothing, as set by the loader
   */
  public boolean getContentEmpty()
  {
    return _bbAttributes.getSafeBoolean("ContentEmpty");
  }

  public void setContentEmpty(boolean contentEmpty)
  {
    _bbAttributes.setBoolean("ContentEmpty", contentEmpty);
  }

  /**
   * What a course menu entry points at.
   */
  public static final class Target extends BbEnum
  {
    public static final Target APPLICATION = new Target("APPLICATION");
    public static final Target CONTENT = new Target("CONTENT");
    public static final Target CONTENT_ITEM = new Target("CONTENT_ITEM");
    public static final Target LINK = new Target("LINK");
    public static final Target STAFF_INFO = new Target("STAFF_INFO");
    public static final Target URL = new Target("URL");
    public static final Target DIVIDER = new Target("DIVIDER");
    public static final Target MODULE = new Target("MODULE");
    public static final Target SUBHEADER = new Target("SUBHEADER");
    public static final Target DEFAULT = (Target) defineDefault(APPLICATION);

    private Target(String name)
    {
      super(name);
    }
  }
}
