package blackboard.util;

import blackboard.platform.gradebook2.Rounder;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * getInstance always builds a new instance. formatPoints changes the maximum fraction digits of
 * this instance's point format, so an instance should not be shared across threads.
 */
public final class GradeFormat {

  /**
   * PT does formatting to 2 decimal places
   */
  private static final int DECIMAL_PLACE = 2;
  
  private NumberFormat  _ptFormat = null;
  
  private NumberFormat _percentFormat = null;
  
  private GradeFormat(BbLocale locale)
  {  
    
    _percentFormat = locale.getPercentFormat();
    _percentFormat.setMaximumFractionDigits(DECIMAL_PLACE);
    
    _ptFormat = locale.getNumberFormat();
    _ptFormat.setMaximumFractionDigits(DECIMAL_PLACE);
  }
  
  public static GradeFormat getInstance(BbLocale locale)
  {
    return new GradeFormat(locale);
  }
  
  public static GradeFormat getInstance()
  {
    return getInstance(LocaleManagerFactory.getInstance().getLocale());
  }
  
  /**
   * Retrieves the point display format for float values.
   * 
   * @return NumberFormat
   */
  public NumberFormat getPointFormat()
  {
    return _ptFormat;
  }

  /**
   * Retrieves the percentage display format for float values.
   * 
   * @return NumberFormat
   */
  public NumberFormat getPercentFormat()
  {
    return _percentFormat;
  }
  

  /**
   * Takes the Double argument and formats it to a String using the points format.
   * 
   * @param points - Double to be formatted to points
   * @return String the formatted points
   */
  final public String formatPoints(Double points)
  {
    // A null value is formatted as 0.
    float fPoints = 0;
    if ( points != null )
      fPoints = (float) points.floatValue();

    return formatPoints(fPoints);
  }

  /**
   * Takes the Float argument and formats it to a String using the points format.
   * 
   * @param points - Float to be formatted to points
   * @return String the formatted points
   */
  final public String formatPoints(Float points)
  {
    // A null value is formatted as 0.
    float fPoints = 0;
    if (points != null) {
      fPoints = (float) points.floatValue();
    }

    return formatPoints(fPoints);
  }
  
  /**
   * Formats the float argument to a String using the points format.
   * 
   * @param points Float to be formatted to points
   * @return String the formatted points
   */
  final public String displayFormatPoints(float points)
  {
    return formatPoints(points);
  }
  
  final public String formatPoints(float points)
  {
    // Going through Float.toString keeps the shortest decimal form of the float. For example, 0.1f
    // becomes 0.1, whereas widening it would give 0.10000000149011612.
    String ptsStr = Float.toString(points);
    double ptsDouble = Double.parseDouble(ptsStr);
    int precision = DECIMAL_PLACE;
    // The precision is 2 when Rounder.round leaves the value unchanged, 3 for round3, 4 for
    // round4, and otherwise 5.
    if (Rounder.round(ptsDouble) == ptsDouble)    
    {
      precision = 2;
    } else if (Rounder.round3(ptsDouble) == ptsDouble) {
      precision = 3;
    } else if (Rounder.round4(ptsDouble) == ptsDouble) {
      precision = 4;
    } else {
      precision = 5;
    }

    // This setting stays on the instance's point format after the call returns.
    if ( precision != DECIMAL_PLACE )
      getPointFormat().setMaximumFractionDigits( precision);

    // Round the value to the chosen precision before formatting
    BigDecimal bd = new BigDecimal(ptsStr);
    // HALF_UP rounding is applied to the decimal string. For example, "1.234567" at precision 5
    // becomes 1.23457.
    bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
    String retVal = getPointFormat().format(bd.doubleValue());
    
    return retVal;
  }
  
}
