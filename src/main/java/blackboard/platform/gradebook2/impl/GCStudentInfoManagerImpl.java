/*
 * Exposes gradebook operations for student visibility, column visibility to students, and the
 * layout of student information columns. When the instance is built with security checking on,
 * every public method first requires the gradebook modify entitlement. Member visibility goes
 * through the course user DAO, column visibility through the gradable item DAO, and layouts
 * through the student info layout DAO. Numeric ids from callers become Ids of the matching data
 * type, and checked persistence failures are rethrown as unchecked runtime exceptions. Depending
 * on its flags and on whether the course is a parent course, layout loading can build defaults,
 * persist entries or prune the returned list.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GCStudentInfoManagerImpl
{
  private CourseUserInformationDAO _memberDAO;
  private GradableItemDAO _gradableItemDAO;
  private GradebookStudentInfoLayoutDAO _gradebookStudentInfoLayoutDAO;
  /**
   * When false, no method checks entitlements; it is set once by the package-private constructor.
   */
  protected boolean _securityCheck;

  GCStudentInfoManagerImpl(boolean securityCheck)
  {
    this._memberDAO = CourseUserInformationDAO.get();
    _gradableItemDAO = GradableItemDAO.get();
    _gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();
    _securityCheck = securityCheck;
  }

  public CourseUserInformation getCourseUserInfo(Id courseUserId) throws BbSecurityException
  {
    // Even this read requires the modify entitlement, the same one every public method here
    // checks.
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    return _memberDAO.getStudent(courseUserId);
  }

  public void showAllStudentsExcluding(Id courseId, Collection<Id> studentsToHide)
          throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    // Every student is shown first and each listed id is then hidden, so listed students end up
    // hidden whatever their earlier state. An empty collection leaves everyone shown, and a null
    // one fails in the loop after the show has already run.
    _memberDAO.showAllStudents(courseId);
    for (Id studentId : studentsToHide)
    {
      _memberDAO.hideStudent(studentId);
    }
  }

  public int updateUserVisibility(long studentId, boolean visible) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    try
    {
      // The long becomes a course membership Id through its decimal string, e.g. 42 gives an Id
      // with value "42"; the int returned is whatever the DAO's show or hide call gives back.
      Id memberId = Id.generateId(CourseMembership.DATA_TYPE, "" + studentId);
      if (visible)
      {
        return _memberDAO.showStudent(memberId);
      }
      else
      {
        return _memberDAO.hideStudent(memberId);
      }
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public Map<String, Object> setColumnStudentVisibility(long colId, boolean visible)
          throws BbSecurityException
  {
    Map<String, Object> columnVisibility = new HashMap<String, Object>();
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    try
    {
      Id gradableItemId = Id.generateId(GradableItem.DATA_TYPE, "" + colId);
      _gradableItemDAO.setColumnStudentVisibility(gradableItemId, visible);
      // The result echoes the request, e.g. colId 7 made visible returns {columnId=7, vis=true}.
      columnVisibility.put("columnId", colId);
      columnVisibility.put("vis", visible);

      return columnVisibility;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId,
    boolean loadFromSettingsIfNotExist, boolean persistIfNotExist) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    CourseCourseManager courseCourseMgr = CourseCourseManagerFactory.getInstance();

    List<GradebookStudentInfoLayout> layouts =
      _gradebookStudentInfoLayoutDAO.getGradingSchemeForCourse(courseId);
    // A null result is treated as an empty list; with loadFromSettingsIfNotExist false the stored
    // list is returned unchanged and persistIfNotExist is ignored.
    if (null == layouts)
    {
      layouts = new ArrayList<GradebookStudentInfoLayout>();
    }
    if (loadFromSettingsIfNotExist)
    {
      // The defaults sit at positions -6 through -1 (last name, first name, user name, student id,
      // last access, availability), with the child course column at 0 only for parent courses;
      // unless persistIfNotExist is set they are returned unsaved.
      if (layouts.isEmpty())
      {
        // build the default layout because none exists, saving it if requested
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.LastName", -6, true));
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.firstName", -5, true));
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.userName", -4, true));
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.studentId", -3, true));
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.lastAccessDate", -2, true));
        layouts.add(makeStudentInfoLayout(courseId,
          "instructor.spreadsheetAction.availability", -1, true));
        if (courseCourseMgr.isParentCourse(courseId))
        {
          layouts.add(makeStudentInfoLayout(courseId,
            "instructor.spreadsheetAction.childCourse", 0, true));
        }

        if (persistIfNotExist)
        {
          for (GradebookStudentInfoLayout layout : layouts)
          {
            _gradebookStudentInfoLayoutDAO.persist(layout);
          }
        }
      }
      else
      {
        if (courseCourseMgr.isParentCourse(courseId))
        {
          // Starting at 0 means a list whose positions are all negative yields largestPosition 0,
          // so a new or moved child entry lands at 1.
          int largestPosition = 0;
          int childPosition = 0;
          GradebookStudentInfoLayout childLayout = null;
          for (GradebookStudentInfoLayout layout : layouts)
          {
            int pos = layout.getPosition();
            if (pos > largestPosition)
            {
              largestPosition = pos;
            }
            if (
              layout.getAttributeName().equals("instructor.spreadsheetAction.childCourse"))
            {
              childPosition = layout.getPosition();
              childLayout = layout;
            }
          }

          // A missing child course entry is persisted at largestPosition + 1 but not added to the
          // returned list, so it only appears on a later load.
          if (childLayout == null)
          {
            _gradebookStudentInfoLayoutDAO.persist(
              makeStudentInfoLayout(courseId, "instructor.spreadsheetAction.childCourse",
                largestPosition + 1, true));
          }
          else
          {
            // If another entry shares the child course position, the child entry moves past the
            // largest position and is saved; each further clash sets and persists the same value
            // again.
            for (GradebookStudentInfoLayout layout : layouts)
            {
              if (layout.getPosition() == childPosition && layout != childLayout)
              {
                childLayout.setPosition(largestPosition + 1);
                _gradebookStudentInfoLayoutDAO.persist(childLayout);
              }
            }
          }
        }
        else
        {
          // Remove the child course student info column if not needed.
          Iterator<GradebookStudentInfoLayout> iterator = layouts.iterator();
          // Removal affects only the returned list; no delete is issued, so stored child course
          // entries remain.
          while (iterator.hasNext())
          {
            GradebookStudentInfoLayout layout = iterator.next();
            if (
              layout.getAttributeName().equals("instructor.spreadsheetAction.childCourse"))
            {
              iterator.remove();
            }
          }
        }
      }
    }

    return layouts;
  }

  public void createStudentInfoLayout(GradebookStudentInfoLayout layout)
    throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    _gradebookStudentInfoLayoutDAO.persist(layout);
  }

  public void updateStudentInfoLayoutPosition(Id gradebookStudentInfoLayoutId, int position,
    boolean visible) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    _gradebookStudentInfoLayoutDAO
      .updateStudentInfoLayoutPosition(gradebookStudentInfoLayoutId, position, visible);
  }

  private GradebookStudentInfoLayout makeStudentInfoLayout(Id courseId, String attributeName,
    int position, boolean visible)
  {
    GradebookStudentInfoLayout layout = new GradebookStudentInfoLayout();
    // Each call generates a fresh Id, so repeated calls yield distinct unsaved layouts that the
    // caller must persist.
    layout.setId(Id.newId(GradebookStudentInfoLayout.DATA_TYPE));
    layout.setCourseId(courseId);
    layout.setAttributeName(attributeName);
    layout.setPosition(position);
    layout.setVisible(visible);

    return layout;
  }
}
