/*
 * A persisted record of one course's stored file sizes, mapped to the course_size table through
 * column annotations. It holds three component sizes and a total derived from them. Each size
 * setter clamps negative input to zero and then recomputes the total, and the total getter
 * recomputes it again before returning, so a total read from the database is replaced by the sum
 * of the three parts. The linked Course is not mapped to a column: a search attaches it directly,
 * and otherwise getCourse loads it on first use from the course id.
 */
package blackboard.data.course.size;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.log.LogServiceFactory;

@Table(value = "course_size")
public class CourseSize extends AbstractIdentifiable
{
  /**
   * Shared type token that getDataType returns for every instance.
   */
  public static final DataType DATA_TYPE = new DataType(CourseSize.class);

  /**
   * Primary key of the course row this size record belongs to; getCourse loads the course through
   * it.
   */
  @Column(value = "crsmain_pk1", def = CourseSizeDef.COURSE_MAIN_PK1)
  @RefersTo(Course.class)
  private Id _courseId;

  @Column(value = "size_coursefiles", def = CourseSizeDef.SIZE_COURSEFILES)
  private Long _sizeCourseFiles;

  @Column(value = "size_protectedfiles", def = CourseSizeDef.SIZE_PROTECTEDFILES)
  private Long _sizeProtectedFiles;

  @Column(value = "size_legacyfiles", def = CourseSizeDef.SIZE_LEGACYFILES)
  private Long _sizeLegacyFiles;

  /**
   * Derived value: setSizeTotal overwrites it from the three component sizes, ignoring any other
   * value.
   */
  @Column(value = "size_total", def = CourseSizeDef.SIZE_TOTAL)
  private Long _sizeTotal;

  /**
   * Cached course with no column annotation; it stays null until setCourse or the first getCourse
   * call fills it.
   */
  private Course _course;

  @Override
  public DataType getDataType() throws RuntimeException
  {
    return DATA_TYPE;
  }

  public CourseSize()
  {
    super();
    // Starting every part at zero makes a fresh record's total 0 rather than null.
    _sizeCourseFiles = 0L;
    _sizeProtectedFiles = 0L;
    _sizeLegacyFiles = 0L;
    _sizeTotal = 0L;
    _course = null;
  }

  public CourseSize(Id courseId)
  {
    this();
    setCourseId(courseId);
  }

  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public Long getSizeCourseFiles()
  {
    return _sizeCourseFiles;
  }

  public Long getSizeProtectedFiles()
  {
    return _sizeProtectedFiles;
  }

  public Long getSizeLegacyFiles()
  {
    return _sizeLegacyFiles;
  }

  public Long getSizeTotal()
  {
    // Recomputes before returning, so course 10, protected 5 and legacy 0 give 15 whatever the
    // stored total held.
    setSizeTotal(null);
    return _sizeTotal;
  }

  public void setSizeCourseFiles(Long sizeCourseFiles)
  {
    _sizeCourseFiles = sizeCourseFiles;
    // Negative input is clamped, so -4 is stored as 0, while null is kept and makes the total null
    // until a non-null value is set.
    if (_sizeCourseFiles != null && _sizeCourseFiles < 0)
    {
      _sizeCourseFiles = 0L;
    }
    setSizeTotal(null);
  }

  public void setSizeProtectedFiles(Long sizeProtectedFiles)
  {
    _sizeProtectedFiles = sizeProtectedFiles;
    if (_sizeProtectedFiles != null && _sizeProtectedFiles < 0)
    {
      _sizeProtectedFiles = 0L;
    }
    setSizeTotal(null);
  }

  public void setSizeLegacyFiles(Long sizeLegacyFiles)
  {
    _sizeLegacyFiles = sizeLegacyFiles;
    if (_sizeLegacyFiles != null && _sizeLegacyFiles < 0)
    {
      _sizeLegacyFiles = 0L;
    }
    setSizeTotal(null);
  }

  /**
   * Recomputes this instance's total size from the course, protected and legacy file sizes. The given value is ignored; if any of the
   * sizes is null, the total becomes null.
   * 
   * @param sizeTotal ignored
   */
  public void setSizeTotal(Long sizeTotal)
  {
    if (getSizeCourseFiles() != null && getSizeProtectedFiles() != null && getSizeLegacyFiles() != null)
    {
      _sizeTotal = getSizeCourseFiles() + getSizeProtectedFiles() + getSizeLegacyFiles();
    }
    else
    {
      _sizeTotal = null;
    }
  }

  public void setCourse(Course course)
  {
    this._course = course;
  }

  public Course getCourse()
  {
    // Lazy load. On failure the error is logged and null is returned, and the field stays null, so
    // the next call tries again.
    if (this._course == null)
    {
      try
      {
        this._course = CourseDbLoaderEx.Default_2.getInstance().loadByIdIgnoreRowStatus(this._courseId);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Couldn't load course with id = " + this._courseId.getExternalString(), e);
      }
    }
    return this._course;
  }

}
