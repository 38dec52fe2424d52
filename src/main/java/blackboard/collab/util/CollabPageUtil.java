/*
 * Builds page URLs by putting a web context path in front of the path held by a UrlType constant.
 * UrlType is a fixed set of image paths, and a constant can also be looked up again from its
 * external string.
 */
package blackboard.collab.util;

import blackboard.base.BbEnum;

public class CollabPageUtil
{
  public static String resolveUrl(String contextPath, UrlType urlPath)
  {
    // The two parts are joined as plain strings, so no slash is added or removed between them, and
    // a null context path puts the text "null" in front.
    return contextPath + urlPath.toExternalString();
  }

  public static final class UrlType extends BbEnum
  {
    private static final long serialVersionUID = -2589100540667867505L;

    public static final UrlType VC_ICON =
          new UrlType("/images/ci/icons/virtualclassroom_u.gif");

    @Deprecated
    public static final UrlType OK_BTN =
          new UrlType("/images/ci/formbtns/ok_off.gif");

    private UrlType(String fieldName)
    {
      super(fieldName);
    }

    public static UrlType fromExternalString(String externalString)
          throws IllegalArgumentException
    {
      return (UrlType) BbEnum.fromExternalString(externalString, UrlType.class);
    }
  }
}
