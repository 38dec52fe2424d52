package blackboard.platform.impl.services.task;

import blackboard.platform.BbServiceManager;

/**
 * Factory for obtaining an instance of {@link TaskManagerService}
 *
 */
public class TaskManagerServiceFactory {

  /**
   * Gets an instance of TaskManagerService
   *
   * @return
   */
  final static public TaskManagerService getInstance() {

    // Looks the service up through the service manager rather than creating a new one.
    return (TaskManagerService)BbServiceManager.safeLookupService(TaskManagerService.class);

  }

}
