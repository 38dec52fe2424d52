/*
 * Defines the gradebook reporting periods as a BbEnum with fixed instances, each named by its
 * field-name string. It also turns a period's field name into the category titles it covers.
 */
package blackboard.data.gradebook;

import blackboard.base.BbEnum;

public class ReportingPeriod extends BbEnum
{
  private ReportingPeriod(String fieldName)
  {
    super(fieldName);
  }
  
  /**
   * The field name of ALL expands to the MIDTERM and FINAL titles, in that order. Any other name,
   * known or not, is returned unchanged as the only element. A null fieldName throws
   * NullPointerException.
   */
  public static String[] toCategoryTitles(String fieldName)
  {
    String[] categoryTitles = null;
    if (fieldName.equals(ALL.toFieldName()))
    {
      categoryTitles = new String[2];
      categoryTitles[0] = MIDTERM.toFieldName();
      categoryTitles[1] = FINAL.toFieldName();
    } else {
      categoryTitles = new String[1];
      categoryTitles[0] = fieldName;
    }
    
    return categoryTitles;
  }
  /**
   * Gets the reporting period as a ReportingPeriod object, from a string.
   *
   * @param externalString The string
   * @return ReportingPeriod
   * @throws IllegalArgumentException
   */
  public static ReportingPeriod fromExternalString(String externalString)
      throws IllegalArgumentException
  {
    return (ReportingPeriod)BbEnum.fromExternalString(externalString, ReportingPeriod.class);
  }
  
  /**
   * Enumeration of possible values.
   */
  public static final ReportingPeriod ALL = new ReportingPeriod("All");
  
  public static final ReportingPeriod MIDTERM = new ReportingPeriod("Midterm Exam");
  
  public static final ReportingPeriod FINAL = new ReportingPeriod("Final Exam");

  public static final ReportingPeriod UNKNOWN = new ReportingPeriod("Unknown");
  /**
   * UNKNOWN is registered with BbEnum as the default value for this type.
   */
  public static final ReportingPeriod DEFAULT = (ReportingPeriod)defineDefault(UNKNOWN);

}
