package blackboard.platform.gradebook2;

/**
 * <p>
 * Just some Gradebook constants that we'll reference, to avoid
 * typos.
 * </p>
 * 
 */
public class Gradebook2Constants
{

  /**
   * Controls what "focus" is set on the initial display
   * of the "my grades" page.
   */
  public static String FOCUS_PAGE = "focusPage";
  
  /**
   * Request parameter value to show all student activity
   * on the student view of the grade centre.
   */
  public static String VIEW_ALL_ACTIVITY = "viewAllActivity";
  
}
