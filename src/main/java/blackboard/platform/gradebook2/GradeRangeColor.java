/*
 * Describes one colored score band in a color scheme, with nullable lower and upper bounds where
 * null means the band is open on that side. The bound setters throw when a new bound would cross
 * the other one, although equal bounds are accepted. compareTo sorts bands open below first, bands
 * open above last, and fully bounded bands by their upper bound.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Represents the colors for a grade range within the instructor grid.
 * 
 */
@Table("gradebook_grade_color")
public class GradeRangeColor extends AbstractIdentifiable implements Comparable<GradeRangeColor> {

	public static final DataType DATA_TYPE = new DataType( GradeRangeColor.class );
	
	/**
	 * Foreground and background defaults, given as hex color strings.
	 */
	public static final String DEFAULT_FG_COLOR = "#000000";
	public static final String DEFAULT_BG_COLOR = "#FFFFFF";

	@Column("gradebook_color_scheme_pk1") @RefersTo(GridColorScheme.class)
	private Id _gradebookColorSchemeId;
	
	@Column("lower_bound")
	private Double _lowerBound;
	
	@Column("upper_bound")
	private Double _upperBound;
	
	@Column("background_color")
	private String _bgColor;
	
	@Column("foreground_color")
	private String _fgColor;
	
	public Id getGradebookColorSchemeId() {
    return _gradebookColorSchemeId;
  }

  public void setGradebookColorSchemeId(Id gradebookColorSchemeId) {
    _gradebookColorSchemeId = gradebookColorSchemeId;
  }

  public Double getLowerBound() {
    return _lowerBound;
  }

  public void setLowerBound(Double lowerBound) {
    // Only checked when both values are present, so setting the lower bound before the upper one
    // never throws. For example, with an upper bound of 70, a lower bound of 80 throws and a lower
    // bound of 70 is accepted.
    if(null != _upperBound && null != lowerBound && _upperBound < lowerBound) {
      throw new IllegalArgumentException("Incorrect upper and lower bounds");
    }
    _lowerBound = lowerBound;
  }

  public Double getUpperBound() {
    return _upperBound;
  }

  public void setUpperBound(Double upperBound) {
    // Mirrors the lower bound check: with a lower bound of 60, an upper bound of 50 throws.
    if(null != _lowerBound && null != upperBound && upperBound < _lowerBound) {
      throw new IllegalArgumentException("Incorrect upper and lower bounds");
    }
    _upperBound = upperBound;
  }

  public String getBgColor() {
    return _bgColor;
  }

  public void setBgColor(String bgColor) {
    _bgColor = bgColor;
  }

  public String getFgColor() {
    return _fgColor;
  }

  public void setFgColor(String fgColor) {
    _fgColor = fgColor;
  }

  @Override
  public int compareTo(GradeRangeColor toCompare) {
    // Compares doubles by the sign of their difference and returns only -1, 0 or 1.
    if(null == _upperBound) {
      // no upper bound: the range runs upward from lowerBound,
      // so it sorts after any range that has an upper bound
      if(null != toCompare._upperBound) {
        return 1;
      } else {
        double sign = _lowerBound - toCompare._lowerBound;
        if(0 == sign) {
          return 0;
        } else {
          return sign>0 ? 1 : -1;
        }
      }
    } else if (null == _lowerBound) {
      // no lower bound: the range runs up to upperBound,
      // so it sorts before any range that has a lower bound
      if(null != toCompare._lowerBound) {
        return -1;
      } else {
        double sign = _upperBound - toCompare._upperBound;
        if(0 == sign) {
          return 0;
        } else {
          return sign>0 ? 1 : -1;
        }
      }
    }  
    // Reached only when this band has both bounds; lower bounds are ignored here. For example,
    // bands with uppers 60 and 70 compare as -1.
    if(null == toCompare._lowerBound) {
      return 1;
    } else if(null == toCompare._upperBound) {
      return -1;
    } else {
       double sign = _upperBound - toCompare._upperBound;
      if(0 == sign) {
        return 0;
      } else {
        return sign>0 ? 1 : -1;
      }
    }
  }

}
