package blackboard.data.coursemap;

import blackboard.collab.data.CollabSession;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.util.StringUtil;

public class NavigationUtil {
  /**
   * Builds the springboard URL used to view the given collab session.
   * 
   * @param collabSes
   * @return the session URL
   */
  public static String getCollabSessionUrl(CollabSession collabSes) {
      // The session link is always built in view mode.
      String strMode = "view";

      // Both ids are written in external string form, as the springboard page expects.
      return "/webapps/collab/session/springboard.jsp?collab_session_id=" + collabSes.getId().toExternalString()
              + "&course_id=" + collabSes.getCourseId().toExternalString() + "&type=vc&mode="
              + strMode;
  }
  
  
  /**
   * applicationname to icon URL lookup mechanism used to render the
   * application type icons next to the menu items Course Map will return an
   * icon based on the application type of the menu item contains a fallback
   * default URL used when no URL can be identified for the mapped application
   * type.
   * 
   * @param strApplication
   *          String name of the application type of the menu item
   * @return the icon URL for the given passed application
   */
  public static String doLookupIconByApplicationname(final String strApplication) {
    // The generic tools icon is used when the application type gives no icon.
    return doLookupIconByApplicationname(strApplication, "/images/ci/icons/tools_ti.gif");
  }

  /**
   * applicationname to icon URL lookup mechanism used to render the
   * application type icons next to the menu items Course Map will return an
   * icon based on the application type of the menu item contains a fallback
   * default URL used when no URL can be identified for the mapped application
   * type.
   * 
   * @param strApplication
   *          String name of the application type of the menu item
   * @param strDefaultIcon
   *          Default icon to use if none can be found based on the application
   *          type
   * @return the icon URL for the given passed application
   */
  public static String doLookupIconByApplicationname(final String strApplication,
      final String strDefaultIcon) {
    try {
      // Unknown application names throw IllegalArgumentException, which is caught below and falls
      // back to the default icon.
      CourseNavigationApplicationType t =
          CourseNavigationApplicationType.getTypeByApplicationString(strApplication);
      String icon = t.getIconURL();
      // A known type with no icon URL also falls back to the default, so callers always get an
      // icon path.
      if (StringUtil.isEmpty(icon)) {
        return strDefaultIcon;
      }
      return icon;
    } catch (IllegalArgumentException iae) {
      return strDefaultIcon;
    }
  }
}
