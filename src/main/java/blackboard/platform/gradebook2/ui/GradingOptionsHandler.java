package blackboard.platform.gradebook2.ui;

import blackboard.db.DbUtil;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.util.RequestUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles the 'Grading Options' section of the Grade Center Edit Column page.
 *
 */
public final class GradingOptionsHandler
{
  private HttpServletRequest _request;

  /**
   * The handler holds only the request and reads its parameters. Nothing is cached between calls.
   */
  private GradingOptionsHandler(HttpServletRequest request)
  {
    assert(null != request);
    _request = request;
  }

  /**
   * Gets an instance of the {@link GradingOptionsHandler} class.
   * @param request
   * @return
   */
  public static GradingOptionsHandler get(HttpServletRequest request)
  {
    return new GradingOptionsHandler(request);
  }

  /**
   * Returns true if the 'Grading Options' section should be enabled.
   * @return
   */
  public boolean isGradingEnabled()
  {
    // parseBoolean is true only for "true", in any case. A missing parameter reads as false.
    return Boolean.parseBoolean(_request.getParameter("gradingOptions_enabled"));
  }

  /**
   * Updates the {@link GradableItem} with grading options info and returns it.
   * @param item
   * @return
   */
  public GradableItem updateItem(GradableItem item)
  {
    // Returns null, not the passed item, when grading is off, so callers must handle a null
    // result.
    if (!isGradingEnabled()) return null;

    // A null item is replaced by a new GradableItem, so when grading is on the result is never
    // null.
    item = (null == item) ? new GradableItem() : item;

    item.setPoints(RequestUtil.getFloatParameter(_request,"gradingOptions_possible"));
    setDueDate(item);
    setStudentVisibility(item);

    return item;
  }

  /**
   * Determines whether the student should be able to see the item or not. The item is visible to
   * students only if the visibleToStudents parameter is true.
   * @param item
   */
  private void setStudentVisibility(GradableItem item)
  {
    // An absent parameter, or any value other than "true", hides the item from students.
    item.setVisibleToStudents(Boolean.parseBoolean(_request.getParameter("visibleToStudents")));
  }

  /**
   * If the gradingOptions_dueDate_in_use parameter is '1' then the item's due date is set to the
   * gradingOptions_dueDate_datetime parameter. Otherwise the due date is set to null.
   * @param item
   */
  private void setDueDate(GradableItem item)
  {
    String dueDateInUse = _request.getParameter("gradingOptions_dueDate_in_use");
    // Only the exact string "1" turns the due date on. A missing parameter clears any existing due
    // date.
    if ("1".equals(dueDateInUse))
    {
      String dateString = _request.getParameter("gradingOptions_dueDate_datetime");
      item.setDueDate(DbUtil.stringToCalendar(dateString));
    }
    else
    {
      item.setDueDate(null);
    }
  }
}
