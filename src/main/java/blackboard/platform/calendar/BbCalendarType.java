package blackboard.platform.calendar;

import blackboard.base.BbEnum;

/**
 * The calendar dates are shown in, chosen by the language pack or by the user.
 */
public final class BbCalendarType extends BbEnum
{
  public static final BbCalendarType GREGORIAN = new BbCalendarType( "GREGORIAN" );

  public static final BbCalendarType HIJRI = new BbCalendarType( "HIJRI" );

  public static final BbCalendarType DEFAULT = (BbCalendarType) defineDefault( GREGORIAN );

  private BbCalendarType( String fieldName )
  {
    super( fieldName );
  }

  /**
   * Whether dates are shown first in the Hijri calendar.
   */
  public boolean isHijriPrimary()
  {
    return this == HIJRI;
  }

  /**
   * The calendar type with this field name, in any case.
   * @throws IllegalArgumentException if there is none
   */
  public static BbCalendarType fromFieldName( String fieldName )
  {
    return (BbCalendarType) BbEnum.fromFieldName( fieldName, BbCalendarType.class, true );
  }
}
