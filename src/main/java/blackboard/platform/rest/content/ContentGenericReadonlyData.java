/*
 * Plain holder for a due date and a grade-column flag, both null until set; the getters and
 * setters only store and return these values.
 */
package blackboard.platform.rest.content;

import blackboard.platform.rest.util.ISODate;

/**
 * Potential read-only data for all subtypes/children
 * of ContentDetail
 *
 */
public class ContentGenericReadonlyData
{
  private ISODate _dueDate;
  private Boolean _hasGradeColumn;

  public ISODate getDueDate()
  {
    return _dueDate;
  }

  public void setDueDate(ISODate dueDate)
  {
    _dueDate = dueDate;
  }

  public Boolean getHasGradeColumn()
  {
    return _hasGradeColumn;
  }

  public void setHasGradeColumn(Boolean hasGradeColumn)
  {
    _hasGradeColumn = hasGradeColumn;
  }
}
