/*
 * Records the grader's pick in one rubric row: which cell was chosen, the selected percent, an
 * override flag and feedback, all tied to a rubric evaluation. Equality and hash use only the
 * evaluation, row and cell ids plus the percent, so the entry's own id, override flag and feedback
 * do not matter. copyProperties carries those non-key values over from another entry.
 */
package blackboard.data.rubric;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class RubricCellEvaluation
  implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricCellEvaluation.class);
  private Id _id;
  private Id _rubricEvaluationId;
  private Id _rubricRowId;
  private Id _rubricCellId;
  private Float _selectedPercent;
  private boolean _overrideInd;
  private FormattedText _feedback;

  public RubricCellEvaluation()
  {
    this._id = Id.UNSET_ID;
    this._rubricEvaluationId = Id.UNSET_ID;
    this._rubricRowId = Id.UNSET_ID;
    this._rubricCellId = Id.UNSET_ID;
  }

  public RubricCellEvaluation(Id rubricEvalId, Id rubricRowId, Id rubricCellId)
  {
    this._id = Id.UNSET_ID;
    this._rubricEvaluationId = rubricEvalId;
    this._rubricRowId = rubricRowId;
    this._rubricCellId = rubricCellId;
  }

  public Id getId()
  {
    return this._id;
  }

  public void setId(Id id)
  {
    this._id = id;
  }

  public Id getRubricCellId()
  {
    return this._rubricCellId;
  }

  public void setRubricCellId(Id rubricCellId)
  {
    this._rubricCellId = rubricCellId;
  }

  public Id getRubricEvaluationId()
  {
    return this._rubricEvaluationId;
  }

  public void setRubricEvaluationId(Id rubricEvaluationId)
  {
    this._rubricEvaluationId = rubricEvaluationId;
  }

  public Id getRubricRowId()
  {
    return this._rubricRowId;
  }

  public void setRubricRowId(Id rubricRowId)
  {
    this._rubricRowId = rubricRowId;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if (obj instanceof RubricCellEvaluation) {
      RubricCellEvaluation target = (RubricCellEvaluation)obj;
      Float myPercent = getSelectedPercent();
      Float otherPercent = target.getSelectedPercent();
      // Percents must both be null or equal by Float.equals, so a percent of 50.0 against null is
      // unequal. This method calls equals on this object's ids, so they must be non-null, while
      // hashCode tolerates null ids.
      return (getRubricEvaluationId().equals(target.getRubricEvaluationId())) && (getRubricRowId().equals(target.getRubricRowId())) && (getRubricCellId().equals(target.getRubricCellId())) && (((myPercent == null) && (otherPercent == null)) || ((myPercent != null) && (otherPercent != null) && (myPercent.equals(otherPercent))));
    }


    return false;
  }

  public int hashCode()
  {
    int prime = 31;
    int result = 1;
    // Hashes the same four fields as equals, with null counted as 0, so equal entries always share
    // a hash code.
    result = 31 * result + (this._rubricEvaluationId == null ? 0 : this._rubricEvaluationId.hashCode());
    result = 31 * result + (this._rubricCellId == null ? 0 : this._rubricCellId.hashCode());
    result = 31 * result + (this._rubricRowId == null ? 0 : this._rubricRowId.hashCode());
    result = 31 * result + (this._selectedPercent == null ? 0 : this._selectedPercent.hashCode());
    return result;
  }

  public Float getSelectedPercent()
  {
    return this._selectedPercent;
  }

  public void setSelectedPercent(Float selectedPercent)
  {
    this._selectedPercent = selectedPercent;
  }

  public boolean isOverrideInd()
  {
    return this._overrideInd;
  }

  public void setOverrideInd(boolean overrideInd)
  {
    this._overrideInd = overrideInd;
  }

  public FormattedText getFeedback()
  {
    return this._feedback;
  }

  public void setFeedback(FormattedText feedback)
  {
    this._feedback = feedback;
  }

  /**
   * Leaves all four ids untouched, so the target keeps its place; the feedback field ends up
   * pointing at the same FormattedText object as the source's.
   */
  public void copyProperties(RubricCellEvaluation sourceCellEval)
  {
    setFeedback(sourceCellEval.getFeedback());
    setOverrideInd(sourceCellEval.isOverrideInd());
    setSelectedPercent(sourceCellEval.getSelectedPercent());
  }
}
