/*
 * Hands out manager instances that are built once in static fields, each wrapped by
 * TransactionInterfaceFactory around its implementation. Every accessor calls GradeCenterUpdater's
 * checkAndStartUpdate before returning its instance. The gradebook, grade and gradable-item
 * accessors share one of two GradebookManagerFacade objects, built with true or false, and the
 * WithoutSecurityCheck variants get the one built with false. Attempt managers follow the same
 * split with AttemptManagerImpl.
 */
package blackboard.platform.gradebook2;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.gradebook2.impl.AttemptManagerImpl;
import blackboard.platform.gradebook2.impl.GradeCenterUpdater;
import blackboard.platform.gradebook2.impl.GradebookManagerFacade;
import blackboard.platform.gradebook2.impl.GridColorSchemeManagerImpl;

public class GradebookManagerFactory
{
  /**
   * GradebookManager extends GradeManager and GradableItemManager, so this one object serves
   * getInstance, getGradeManager and getGradableItemManager.
   */
  private static final GradebookManager MANAGER = TransactionInterfaceFactory.getInstance(GradebookManager.class,
      new GradebookManagerFacade(true));
  
  private static final GradebookManager MANAGER_NO_SEC = TransactionInterfaceFactory.getInstance(GradebookManager.class,
      new GradebookManagerFacade(false));
  
  /**
   * Backed by its own implementation rather than the facade.
   */
  private static final AttemptManager ATTEMPT_MANAGER = TransactionInterfaceFactory.getInstance(AttemptManager.class,
      new AttemptManagerImpl());

  /**
   * Built with false, while ATTEMPT_MANAGER uses the no-argument constructor.
   */
  private static final AttemptManager ATTEMPT_MANAGER_NO_SEC = TransactionInterfaceFactory.getInstance(AttemptManager.class,
      new AttemptManagerImpl(false));
  
  /**
   * There is a single grid color scheme manager and no variant without security check.
   */
  private static final GridColorSchemeManager GRID_COLOR_SCHEME_MANAGER = TransactionInterfaceFactory
      .getInstance(GridColorSchemeManager.class, new GridColorSchemeManagerImpl());

  public static GradebookManager getInstance()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    return MANAGER;
  }

  public static GradebookManager getInstanceWithoutSecurityCheck()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    return MANAGER_NO_SEC;
  }

  public static GradeManager getGradeManager()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    // Returns the same object as getInstance, typed as GradeManager.
    return MANAGER;
  }

  public static GradeManager getGradeManagerWithoutSecurityCheck()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    return MANAGER_NO_SEC;
  }
  
  public static GradableItemManager getGradableItemManager()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    return MANAGER;
  }

  public static GradableItemManager getGradableItemManagerWithoutSecurityCheck()
  {
    GradeCenterUpdater.get().checkAndStartUpdate();
    return MANAGER_NO_SEC;
  }
  
  public static GridColorSchemeManager getGridColorSchemeManager(){
    GradeCenterUpdater.get().checkAndStartUpdate();
    return GRID_COLOR_SCHEME_MANAGER;
  }
  public static AttemptManager getAttemptManager(){
    GradeCenterUpdater.get().checkAndStartUpdate();
    return ATTEMPT_MANAGER;
  }
  public static AttemptManager getAttemptManagerWithoutSecurityCheck(){
    GradeCenterUpdater.get().checkAndStartUpdate();
    return ATTEMPT_MANAGER_NO_SEC;
  }
}
