/*
 * Holds one course's gradebook settings as a mapped record: the class and field annotations bind
 * it to the gradebook_settings table and its columns, and the getters and setters only read and
 * write the fields. The settings cover four name and id display flags, the weighting mode, a
 * frozen-column count and references to a default custom view, a default grading period and a
 * public item. Apart from the modified date, fields start at Java or declared defaults until set.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

import java.util.Calendar;

/**
 * Gradebook settings of a course, persisted in the gradebook_settings table.
 */
@Table("gradebook_settings")
public class GradebookSettings extends AbstractIdentifiable
{
  /**
   * Descriptor built from this class, exposed so other code can identify this record type.
   */
  public static final DataType DATA_TYPE = new DataType(GradebookSettings.class);

  // persisted properties
  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column("fl_ind")
  private boolean _firstLastVisible;

  @Column("lf_ind")
  private boolean _lastFirstVisible;

  @Column("sid_ind")
  private boolean _studentIdVisible;

  @Column("uid_ind")
  private boolean _userIdVisible;

  /**
   * The weight_by_ind column holds one of the codes C or I, listed in the same order as CATEGORY
   * and ITEM.
   */
  @EnumValueMapping(values={"C","I"})
  public enum WeightType
  {
    CATEGORY, ITEM
  }

  /**
   * A new settings object uses category weighting until setWeightType is called.
   */
  @Column("weighted_by_ind")
  private WeightType _weightType = WeightType.CATEGORY;

  /**
   * Starts at 2; the setter stores any int, including zero or negatives, without a range check.
   */
  @Column("num_frozen_columns")
  private int _numFrozenColumns = 2;

  /**
   * Final and set to the moment the object is built; there is no setter, and the column is marked
   * Use.None for updates.
   */
  @Column("date_grade_modified")
  @UpdateUse(Use.None)
  private final Calendar _gradeModifiedDate = Calendar.getInstance();

  /**
   * Like the other two references below, this is null until set.
   */
  @Column("default_custom_view_pk1")
  @RefersTo(GradebookCustomView.class)
  private Id _defaultCustomViewId;

  @Column("default_grading_period_pk1")
  @RefersTo(GradingPeriod.class)
  private Id _defaultGradingPeriodId;

  @Column("public_item_pk1")
  @RefersTo(GradableItem.class)
  private Id _publicItemId;

  public int getNumFrozenColumns()
  {
    return _numFrozenColumns;
  }

  public void setNumFrozenColumns(int numFrozenColumns)
  {
    _numFrozenColumns = numFrozenColumns;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id id)
  {
    _courseId = id;
  }

  public boolean isFirstLastVisible()
  {
    return _firstLastVisible;
  }

  public void setFirstLastVisible(boolean firstLastVisible)
  {
    _firstLastVisible = firstLastVisible;
  }

  public boolean isLastFirstVisible()
  {
    return _lastFirstVisible;
  }

  public void setLastFirstVisible(boolean lastFirstVisible)
  {
    _lastFirstVisible = lastFirstVisible;
  }

  public boolean isStudentIdVisible()
  {
    return _studentIdVisible;
  }

  public void setStudentIdVisible(boolean studentIdVisible)
  {
    _studentIdVisible = studentIdVisible;
  }

  public boolean isUserIdVisible()
  {
    return _userIdVisible;
  }

  public void setUserIdVisible(boolean userIdVisible)
  {
    _userIdVisible = userIdVisible;
  }

  public WeightType getWeightType()
  {
    return _weightType;
  }

  public void setWeightType(WeightType weightType)
  {
    _weightType = weightType;
  }

  public Id getDefaultCustomViewId()
  {
    return _defaultCustomViewId;
  }

  public void setDefaultCustomViewId(Id defaultCustomViewId)
  {
    _defaultCustomViewId = defaultCustomViewId;
  }

  public Id getDefaultGradingPeriodId()
  {
    return _defaultGradingPeriodId;
  }

  public void setDefaultGradingPeriodId(Id defaultGradingPeriodId)
  {
    _defaultGradingPeriodId = defaultGradingPeriodId;
  }

  public Id getPublicItemId()
  {
    return _publicItemId;
  }

  public void setPublicItemId(Id publicItemId)
  {
    _publicItemId = publicItemId;
  }

  /**
   * Returns the field's own Calendar, so a caller that changes it changes this object's date.
   */
  public Calendar getGradeModifiedDate()
  {
    return _gradeModifiedDate;
  }
}
