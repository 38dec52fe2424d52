package blackboard.platform.term.impl;

import blackboard.persist.AbstractObjectCache;
import blackboard.persist.Id;
import blackboard.platform.term.CourseTerm;

import java.util.List;

/**
 * Custom caching of {@link CourseTerm} objects.
 */
public class CourseTermCache extends AbstractObjectCache<CourseTerm> {

  public static final CourseTermCache getInstance() {
    return COURSE_TERM_CACHE;
  }
  
  /**
   * Single shared instance that each new CourseTermDAO receives.
   */
  private static final CourseTermCache COURSE_TERM_CACHE = new CourseTermCache();
  
  /**
   * Gets a {@link CourseTerm} by Course ID from cache. If the object does not exist in the cache,
   * null will be returned. In this case, get from the database directly.
   * @param courseId course ID
   * @return the CourseTerm object with the given course ID or null if not in cache
   */
  public CourseTerm getByCourseId(Id courseId)
  {
    // Must build exactly the key that getKeys adds, prefix plus external string. A null courseId
    // throws here.
    return getByKey(courseId.getExternalString(), COURSEID_KEY_PREFIX);
  }

  @Override
  protected String getCacheName() {
    return CACHE_NAME;
  }
  
  @Override
  protected List<String> getKeys(CourseTerm o) {
    // Adds a course-keyed entry alongside the base keys. At most one association per course can be
    // found this way, because a second one for the same course shares the key.
    List<String> keys = super.getKeys(o);
    if (o != null) {
      keys.add(COURSEID_KEY_PREFIX + o.getCourseId().getExternalString());
    }
    return keys;
  }
  
  private static final String CACHE_NAME = "courseTermCache";
  
  private static final String COURSEID_KEY_PREFIX = "courseId:";
}
