package blackboard.platform.term;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Join table that associates {@link Course}s with {@link Term}s.
 */
@Table(value="course_term")
public class CourseTerm extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(CourseTerm.class);
  
  /**
   * Default constructor.
   */
  public CourseTerm() {
  }

  /**
   * Constructor.
   * @param termId Term ID
   * @param courseId Course ID
   */
  public CourseTerm(Id termId, Id courseId) {
    // Neither ID is checked here. CourseTermCache.getKeys reads the course ID of every association
    // it caches, so the course ID must be set before the association is cached.
    _termId = termId;
    _courseId = courseId;
  }
  
  /**
   * Get the term ID
   * @return Term ID
   */
  public Id getTermId() {
    return _termId;
  }
  
  /**
   * Set the term ID
   * @param termId Term ID
   */
  public void setTermId(Id termId) {
    _termId = termId;
  }
  
  /**
   * Get the course ID
   * @return Course ID
   */
  public Id getCourseId() {
    return _courseId;
  }
  
  /**
   * Set the course ID
   * @param courseId Course ID
   */
  public void setCourseId(Id courseId) {
    _courseId = courseId;
  }
  
  /**
   * CourseTermDAO builds its criteria on the names "courseId" and "termId", so renaming these
   * fields affects its queries.
   */
  @Column(value="term_pk1")
  @RefersTo(Term.class)
  private Id _termId;
  
  @Column(value="crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;
}
