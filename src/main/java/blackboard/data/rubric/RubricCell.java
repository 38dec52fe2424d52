/*
 * Represents one cell of a rubric grid, placed by its row and column ids and holding a description
 * plus scoring values: single points, a point range, or a percentage with a minimum and maximum.
 * The normalized and weighted BigDecimal values are only stored here, since nothing in this class
 * computes them. resetDataForCopy detaches a cell for duplication, and hasSameContent compares the
 * persisted fields of two cells.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.CompareUtil;
import blackboard.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;

public class RubricCell
  implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricCell.class);
  private Id _id;
  private Id _rubricRowId;
  private Id _rubricColumnId;
  private String _description;
  /**
   * Plain string with no checks; hasSameContent ignores it.
   */
  private String _score_type;
  private Float _numericPoints;

  private Float _startPointRange;

  private Float _endPointRange;
  private Float _percentage;
  private Float _percentageMin;
  private Float _percentageMax;
  /**
   * These four derived values are not set by the constructors, not cleared by resetDataForCopy and
   * not compared by hasSameContent.
   */
  private BigDecimal _normNumericPoints;
  private List<BigDecimal> _normPointRange;
  private BigDecimal _weightedPercent;
  private List<BigDecimal> _weightedPercentRange;

  public RubricCell()
  {
    // All numeric fields start out null here.
    this._id = Id.UNSET_ID;
    this._rubricRowId = Id.UNSET_ID;
    this._rubricColumnId = Id.UNSET_ID;
    this._description = "";
  }

  public RubricCell(Id rubricRowId, Id rubricColumnId, String description, Float numericPoint)
  {
    // The description may be null here; getDescription turns that into an empty string.
    this._id = Id.UNSET_ID;
    this._rubricRowId = rubricRowId;
    this._rubricColumnId = rubricColumnId;
    this._description = description;
    this._numericPoints = numericPoint;
  }

  public Id getId()
  {
    return this._id;
  }

  public void setId(Id id)
  {
    this._id = id;
  }

  public BigDecimal getNormalizedNumericPoints() {
    return _normNumericPoints;
  }

  public void setNormalizedNumericPoints(BigDecimal value) {
    _normNumericPoints = value;
  }

  public List<BigDecimal> getNormalizedPointRange() {
    return _normPointRange;
  }

  public void setNormalizedPointRange(List<BigDecimal> value) {
    _normPointRange = value;
  }
  
  public BigDecimal getWeightedPercent() {
    return _weightedPercent;
  }

  public void setWeightedPercent(BigDecimal value) {
    _weightedPercent = value;
  }
  
  public List<BigDecimal> getWeightPercentRange() {
    return _weightedPercentRange;
  }

  public void setWeightedPercentRange(List<BigDecimal> value) {
    _weightedPercentRange = value;
  }

  public Id getRubricRowId()
  {
    return this._rubricRowId;
  }

  public void setRubricRowId(Id rubricRowId)
  {
    this._rubricRowId = rubricRowId;
  }

  public Id getRubricColumnId()
  {
    return this._rubricColumnId;
  }

  public void setRubricColumnId(Id rubricColumnId)
  {
    this._rubricColumnId = rubricColumnId;
  }

  public String getDescription()
  {
    // Never returns null, even when a null description was passed in.
    return this._description == null ? "" : this._description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }

  public Float getNumericPoints()
  {
    return this._numericPoints;
  }

  public void setNumericPoints(Float numericPoints)
  {
    this._numericPoints = numericPoints;
  }

  public String getScore_type()
  {
    return _score_type;
  }

  public void setScore_type(String score_type)
  {
    this._score_type = score_type;
  }

  public Float getStartPointRange()
  {
    return this._startPointRange;
  }

  public void setStartPointRange(Float startPointRange)
  {
    this._startPointRange = startPointRange;
  }

  public Float getEndPointRange()
  {
    return this._endPointRange;
  }

  public void setEndPointRange(Float endPointRange)
  {
    this._endPointRange = endPointRange;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void resetDataForCopy()
  {
    // Clears the cell's own id and both parent ids while keeping its content, so a copy can be
    // linked to new row and column ids and saved as a new cell.
    this._id = Id.UNSET_ID;
    this._rubricRowId = Id.UNSET_ID;
    this._rubricColumnId = Id.UNSET_ID;
  }

  public boolean hasSameContent(RubricCell cell)
  {
    // Compares raw fields, so a null percentage and 0.0 differ even though both getters return
    // 0.0; ids take part too, so two cells that differ only in id are not the same. Requires a
    // non-null argument and non-null ids on this cell.
    return (this._id.equals(cell._id)) && (this._rubricColumnId.equals(cell._rubricColumnId)) && (this._rubricRowId.equals(cell._rubricRowId)) && (StringUtil.isEqual(this._description, cell._description)) && (CompareUtil.isEqual(this._numericPoints, cell._numericPoints)) && (CompareUtil.isEqual(this._startPointRange, cell._startPointRange)) && (CompareUtil.isEqual(this._endPointRange, cell._endPointRange)) && (CompareUtil.isEqual(this._percentage, cell._percentage)) && (CompareUtil.isEqual(this._percentageMax, cell._percentageMax)) && (CompareUtil.isEqual(this._percentageMin, cell._percentageMin));
  }

  public Float getPercentage()
  {
    // Null is reported as 0.0, and the same holds for the minimum and maximum getters below.
    return this._percentage == null ? 0.0F : this._percentage;
  }

  public void setPercentage(Float percentage)
  {
    this._percentage = percentage;
  }

  public Float getPercentageMin()
  {
    return this._percentageMin == null ? 0.0F : this._percentageMin;
  }

  public void setPercentageMin(Float percentageMin)
  {
    this._percentageMin = percentageMin;
  }

  public Float getPercentageMax()
  {
    return this._percentageMax == null ? 0.0F : this._percentageMax;
  }

  public void setPercentageMax(Float percentageMax)
  {
    this._percentageMax = percentageMax;
  }
}
