package blackboard.platform.ultra;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.ultra.impl.UltraUiManagerImpl;

/**
 * Interface for managing/checking settings related to prohibiting, soft/hard cutover the usage of Ultra UI
 */
public interface UltraUiManager
{
  public static final IFactory<? extends UltraUiManager> Factory =
      SingletonFactory.getTransactionWrappedFactory(UltraUiManager.class, new UltraUiManagerImpl());

  /**
   * Returns if user interface for Ultra is enabled for access.
   * 
   * @return true if enabled, false otherwise.
   */
  public boolean isUltraUiEnabled();

  /**
   * Set if the Ultra user interface is enabled or not.
   * 
   * @param isEnabled - true if enabled otherwise false.
   */
  public void setUltraUiEnabled(final boolean isEnabled);

  /**
   * Returns true if rest of courses will be created with Ultra enabled by default.
   * 
   * @return true if rest of courses will be created with Ultra, false if no and false by
   *         default
   */
  public boolean shouldForceUltraForNewCourses();

  /**
   * Sets if rest of courses will be created with Ultra enabled by default.
   * 
   * @param forceNewCourses - true to create Ultra courses, false to create non-Ultra courses.
   */
  public void setForceUltraForNewCourses(boolean forceNewCourses);

  /**
   * Returns true if instructor can choose if they want Ultra enabled.
   * 
   * @return true if instructor can choose Ultra when creating rest of courses.
   */
  public boolean canInstructorChooseUltra();

  /**
   * Sets if the option will be given to instructor to choose if being Ultra is good.
   * 
   * @param instructorCanChoose - true to bring the option to the instructor.
   */
  public void setCanInstructorChooseUltra(boolean instructorCanChoose);
}
