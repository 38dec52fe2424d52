package blackboard.data.coursemap;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * This class provides a set of methods that loads and manages course map
 * related data.
 */
public interface CourseMapManager {
  /**
   * This method retrieves map items belonging to a given parent item or if the
   * parent id is null then the top level map items. If the recursive flag is
   * set to false then only the immediate children of the parent are returned.
   * If this flag is set to true, then the children of the children and so on
   * would be returned. The object returned here can be a mixture of
   * <br>
   * <li>+ TOCs
   * <li> + Content Pages
   * <li> + Menu items
   * 
   * @param parentMapItemId
   *          - parent items whose children items need to be retrieved. If null
   *          is passed in, then it signifies the top level items to be
   *          retrieved
   * @param course
   *          - The course object whose map items need to be retrieved.
   * @param user
   *          - user object who is viewing the course map
   * @param membership
   *          - course membership for the given user
   * @param recursive
   *          - If set to true then child items of the children are also
   *          returned and so on.
   * @return list of allowed mapItems
   * @throws PersistenceException
   */
  public List<MapItem> getItems(Id parentMapItemId, Course course, User user, CourseMembership membership,
      boolean recursive) throws PersistenceException;

  /**
   * Invalidates internal cache for the given course
   * 
   * @param courseId
   */
  void invalidateCache(Id courseId);
}
