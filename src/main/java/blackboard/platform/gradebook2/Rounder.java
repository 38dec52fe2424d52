package blackboard.platform.gradebook2;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds grade values half up to a fixed number of decimal places: two by default, or three, four
 * or five. Values that are not finite numbers come back unchanged.
 */
public class Rounder
{
  private Rounder()
  {
  }

  public static double round( double value )
  {
    return round( value, 2 );
  }

  public static Double round( Double value )
  {
    return ( null == value ) ? null : round( value.doubleValue(), 2 );
  }

  public static float round( float value )
  {
    return (float) round( (double) value, 2 );
  }

  public static double round3( double value )
  {
    return round( value, 3 );
  }

  public static double round4( double value )
  {
    return round( value, 4 );
  }

  public static double round5( double value )
  {
    return round( value, 5 );
  }

  public static Double round5( Double value )
  {
    return ( null == value ) ? null : round( value.doubleValue(), 5 );
  }

  private static double round( double value, int places )
  {
    if ( Double.isNaN( value ) || Double.isInfinite( value ) )
    {
      return value;
    }
    return BigDecimal.valueOf( value ).setScale( places, RoundingMode.HALF_UP ).doubleValue();
  }
}
