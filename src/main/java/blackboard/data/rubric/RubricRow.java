/*
 * Represents one row of a rubric, adding a weighting percentage and a points value to the id,
 * header and position inherited from RubricRowColumn. setHeader stores a resource-bundle key when
 * the header matches a localized label. getLocalizedHeader then looks the stored header up again
 * in the same "rubrics" bundle.
 */
package blackboard.data.rubric;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.LocalizationUtil;

public class RubricRow extends RubricRowColumn implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricRow.class);

  public RubricRow()
  {
  }

  public RubricRow(Id rubricId, String header, int position)
  {
    // The parent constructor assigns the header directly instead of calling setHeader, so a header
    // passed here is not turned back into a bundle key.
    super(rubricId, header, position);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Float getPercentage()
  {
    return _percentage;
  }

  public void setPercentage(Float percentage)
  {
    _percentage = percentage;
  }

  @Override
  public boolean hasSameContent(RubricRowColumn other)
  {
    // percentage can be NULL. treat NULL as 0, so NULL could be equal to 0
    Float percentage = _percentage;
    if (percentage == null)
    {
      percentage = new Float(0);
    }
    Float otherPercentage = ((RubricRow)other).getPercentage();
    if (otherPercentage == null)
    {
      otherPercentage = new Float(0);
    }

    // Float.equals compares bit patterns, so 0.0 and -0.0 count as different percentages.
    boolean percentageEqual = percentage.equals(otherPercentage);
    if (percentageEqual)
    {
      return super.hasSameContent(other);
    }
    else
    {
      return percentageEqual;
    }
  }

  public float getRowPoints()
  {
    return _rowPoints;
  }

  public void setRowPoints(float rowPoints)
  {
    _rowPoints = rowPoints;
  }

  public String getLocalizedHeader()
  {
    return LocalizationUtil.getBundleString("rubrics", super.getHeader());
  }

  /**
   * header must not be null. When the text equals the bundle's value for one of the three grid row
   * labels, the label key is stored instead, and the first match in the order checked wins. Any
   * other text is stored unchanged.
   */
  public void setHeader(String header)
  {
    String tmpString = header;

    BbResourceBundle bundle = LocalizationUtil.getBundle("rubrics");

    if (tmpString.equals(bundle.getString(GRID_ROW1_LABEL)))
    {
      tmpString = GRID_ROW1_LABEL;
    }
    else if (tmpString.equals(bundle.getString(GRID_ROW2_LABEL)))
    {
      tmpString = GRID_ROW2_LABEL;
    }
    else if (tmpString.equals(bundle.getString(GRID_ROW3_LABEL)))
    {
      tmpString = GRID_ROW3_LABEL;
    }

    super.setHeader(tmpString);
  }

  private Float _percentage;
  private float _rowPoints;

  private static final String GRID_ROW1_LABEL = "grid.row1.label";
  private static final String GRID_ROW2_LABEL = "grid.row2.label";
  private static final String GRID_ROW3_LABEL = "grid.row3.label";
}
