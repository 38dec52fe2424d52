package blackboard.data.course.convert;

/**
 * Lower values run first: COURSE_SETTINGS (2) and COURSE_TOC (3) follow ABSOLUTELY_FIRST.
 * CONTENT_FLATTENING equals ABSOLUTELY_LAST, 10000, so their relative order is not fixed here.
 */
public interface PriorityConversionOperation
{

  /**
   * The default priority of conversion operations.
   */
  public static int DEFAULT_PRIORITY = 1000;

  /**
   * Priority that makes a conversion operation run first: 1
   */
  public static int ABSOLUTELY_FIRST = 1;

  /**
   * Priority that makes a conversion operation run last: 10,000
   */
  public static int ABSOLUTELY_LAST = 10000;

  /**
   * Priority of the course settings conversion.
   */
  public static int COURSE_SETTINGS = 2;

  /**
   * Priority of the course TOC conversion.
   */
  public static int COURSE_TOC = 3;

  /**
   * Priority of the conference conversion.
   */
  public static int CONFERENCE_ULTRA_CONVERSION = 105;

  /**
   * Priority of the folder flattening, run last.
   */
  public static int CONTENT_FLATTENING = 10000;


  /**
   * Get the priority of the conversion where lower numbers are higher in priority. A priority of 1 means this
   * conversion should be applied first.
   *
   * @return an {@code int} that represents how early or late this conversion operation should be executed.
   */
  int getPriority();
}
