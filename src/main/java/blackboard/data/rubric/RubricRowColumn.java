package blackboard.data.rubric;

import blackboard.persist.Id;
import blackboard.util.CompareUtil;
import blackboard.util.StringUtil;

/**
 * Base class to share common behaviors between RubricRow and RubricColumn. Both RubricRow and
 * RubricColumn are essentially an element appearing at a position on the rubric.
 */
public class RubricRowColumn
{
  /**
   * Position used when none is given or a null position is read.
   */
  public static final int FIRST_POSITION = 0;

  public RubricRowColumn()
  {
  }

  public RubricRowColumn(Id rubricId, String header, int position)
  {
    _id = Id.UNSET_ID;
    _rubricId = rubricId;
    _header = header;
    _position = position;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getRubricId()
  {
    return _rubricId;
  }

  public void setRubricId(Id rubricId)
  {
    _rubricId = rubricId;
  }

  public String getHeader()
  {
    return _header == null ? "" : _header;
  }

  public void setHeader(String header)
  {
    _header = header;
  }

  public Integer getPosition()
  {
    // position can be NULL, so the getter will override
    // NULL with the default 0 (zero)
    if (_position == null)
    {
      // The getter writes the default back into the field, so after the first read the field is
      // never null.
      _position = FIRST_POSITION;
    }

    return _position;
  }

  public void setPosition(Integer position)
  {
    // a NULL position is ignored and the current one is kept
    if (position != null)
    {
      _position = position;
    }
  }

  /**
   * Resets the data to make it suitable for inserting the row (column) to another rubric.
   */
  public void resetDataForCopy()
  {
    _id = Id.UNSET_ID;
    _rubricId = Id.UNSET_ID;
  }

  /**
   * Return true if the other RubricRowColumn object has the same id, header, position and
   * rubric id.
   * @param other other RubricRowColumn object
   * @return the result of comparison
   */
  public boolean hasSameContent(RubricRowColumn other)
  {
    // _id and _rubricId are dereferenced directly, so they must be non-null. Header and position
    // go through null-tolerant helpers.
    return
        _id.equals(other._id) &&
        StringUtil.isEqual(_header, other._header) &&
        CompareUtil.isEqual(_position, other._position) &&
        _rubricId.equals(other._rubricId);
  }

  private Id _id = Id.UNSET_ID;
  private Id _rubricId = Id.UNSET_ID;
  private String _header = "";
  private Integer _position = FIRST_POSITION;
}
