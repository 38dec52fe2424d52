/*
 * Reads and writes three Ultra UI switches as boolean system registry entries, one key for each
 * getter/setter pair. Each getter passes false as the default to the registry lookup. Each setter
 * checks the same entitlement before it writes, so the write runs only if that check returns
 * normally. Getters do no entitlement check.
 */
package blackboard.platform.ultra.impl;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.ultra.UltraUiManager;

public class UltraUiManagerImpl implements UltraUiManager
{

  /**
   * One entitlement guards all three setters, so changing it changes who may change every switch.
   */
  private static final String ENTITLEMENT = "system.plugin.MODIFY";
  private static final String ULTRAUI_ENABLED = "ultraui.enabled";
  private static final String ULTRAUI_FORCE_NEW_COURSES = "ultraui.force.new.courses";
  private static final String ULTRAUI_INSTRUCTOR_CHOICE = "ultraui.give.instructor.choice";

  @Override
  public boolean isUltraUiEnabled()
  {
    return SystemRegistryUtil.getBoolean(ULTRAUI_ENABLED, false);
  }

  @Override
  public void setUltraUiEnabled(final boolean isEnabled)
  {
    SecurityUtil.checkEntitlement(ENTITLEMENT);
    SystemRegistryUtil.setBoolean(ULTRAUI_ENABLED, isEnabled);
  }

  @Override
  public boolean shouldForceUltraForNewCourses()
  {
    return SystemRegistryUtil.getBoolean(ULTRAUI_FORCE_NEW_COURSES, false);
  }

  @Override
  public void setForceUltraForNewCourses(boolean forceNewCourses)
  {
    SecurityUtil.checkEntitlement(ENTITLEMENT);
    SystemRegistryUtil.setBoolean(ULTRAUI_FORCE_NEW_COURSES, forceNewCourses);
  }

  @Override
  public boolean canInstructorChooseUltra()
  {
    return SystemRegistryUtil.getBoolean(ULTRAUI_INSTRUCTOR_CHOICE, false);
  }

  @Override
  public void setCanInstructorChooseUltra(boolean instructorCanChoose)
  {
    SecurityUtil.checkEntitlement(ENTITLEMENT);
    SystemRegistryUtil.setBoolean(ULTRAUI_INSTRUCTOR_CHOICE, instructorCanChoose);
  }
}
