package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.List;

/**
 * The colour scheme of a course's grade center grid: whether it is on, and the colours of its
 * grade ranges.
 */
@Table("gradebook_color_scheme")
public class GridColorScheme extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( GridColorScheme.class );

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column("enabled_ind")
  private boolean _enabled;

  /**
   * Row version of the book when the scheme last changed.
   */
  @Column("version")
  private RowVersion _bookVersionNumber = new RowVersion( 1L );

  private List<GradeRangeColor> _gradeRangeColorList;

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId( Id courseId )
  {
    _courseId = courseId;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public void setEnabled( boolean enabled )
  {
    _enabled = enabled;
  }

  public List<GradeRangeColor> getGradeRangeColorList()
  {
    return _gradeRangeColorList;
  }

  public void setGradeRangeColorList( List<GradeRangeColor> gradeRangeColorList )
  {
    _gradeRangeColorList = gradeRangeColorList;
  }
}
