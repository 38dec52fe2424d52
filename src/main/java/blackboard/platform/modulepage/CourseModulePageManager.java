package blackboard.platform.modulepage;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * This manages "module page" objects.  A module page is a course Content or
 * CourseToc entry that has a custom Tab.  The module page is a two column
 * page (LAYOUT_2COL).
 * <p/>
 * Module pages can be created from a Content object or a CourseToc object
 * and are returned using the appropriate Content/CourseToc/Tab ID.
 * <p/>
 * A module page can be marked as "personalizable".  When it is no longer
 * personalizable, the personalized layouts of its layout family are removed.
 *
 */
public interface CourseModulePageManager
{
  /**
   * The handle of the ModulePage content handler type, read once when the interface is loaded.
   */
  public static final String CONTENT_HANDLER_NAME =
    ContentHandlerInfo.ModulePage.getHandle();

  public CourseModulePage getPageByTabId(Id tabId)
    throws PersistenceException;

  public CourseModulePage getPageByContentId(Id contentId)
    throws PersistenceException;

  public CourseModulePage getPageByCourseTocId(Id courseTocId)
    throws PersistenceException;

  /**
   * Persists the content, then builds its tab, two column layout family and link in that order.
   */
  public CourseModulePage createPage(Content content, boolean isPersonalizable)
    throws PersistenceException, ValidationException;

  public CourseModulePage createPage(CourseToc toc, boolean isPersonalizable)
    throws PersistenceException, ValidationException;

  /**
   * Persists the page's layout family and owner and relabels the tab from the owner's title or
   * label.
   */
  public void editPageProperties(CourseModulePage page)
    throws PersistenceException, ValidationException;

  /**
   * Removes the tab, its link and the owning Content or CourseToc together.
   */
  public void deletePageByTabId(Id tabId)
    throws PersistenceException;

  public void deletePageByContentId(Id contentId)
    throws PersistenceException;

  public void deletePageByCourseTocId(Id courseTocId)
    throws PersistenceException;
}
