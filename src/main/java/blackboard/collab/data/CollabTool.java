/*
 * Holds a collaboration tool's title, icon URL and web-app context path as three string attributes
 * in the inherited attribute set. The constructor defines all three as null. Each getter goes
 * through the safe string reader, so it returns IdentifiableUtil.SAFE_STRING instead of null for
 * an unset value.
 */
package blackboard.collab.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * A collaboration tool type that sessions are created with.
 */
public class CollabTool extends BbObject
{
  /**
   * Shared by every CollabTool and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(CollabTool.class);

  public CollabTool()
  {
    super();

    // Set attribute defaults
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("IconUrl", null);
    _bbAttributes.setString("WebappContextPath", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    // Title starts as null, so a new tool yields the safe string here.
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public String getIconUrl()
  {
    return _bbAttributes.getSafeString("IconUrl");
  }

  public void setIconUrl(String iconUrl)
  {
    _bbAttributes.setString("IconUrl", iconUrl);
  }

  public String getWebappContextPath()
  {
    return _bbAttributes.getSafeString("WebappContextPath");
  }

  public void setWebappContextPath(String webappContextPath)
  {
    _bbAttributes.setString("WebappContextPath", webappContextPath);
  }
}
