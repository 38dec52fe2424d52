/*
 * A QueuedOperation that does nothing: init, setStatus and startup recovery ignore their input,
 * and execute and both status texts return fixed strings.
 */
package blackboard.platform.queue;

import blackboard.platform.queue.data.QueueTask;

class NullOperation implements QueuedOperation
{

  public void init(QueueTask task) {  }
  public String execute() { return "NullOperation: execute()"; }
  /**
   * No state is kept, so this reports INCOMPLETE even after setStatus.
   */
  public QueueTask.Status getStatus() { return QueueTask.Status.INCOMPLETE; }
  public void setStatus(QueueTask.Status status) { }
  /**
   * The locale is ignored here and in getStatusSummary.
   */
  public String getStatusDetail(String locale) { return "NullOperation: getStatusMessage()"; }
  public String getStatusSummary(String locale) { return "NullOperation: getStatusSummary()"; }
  public boolean isDeleteTaskImmediately() { return false;  }
  public void recoverDuringStartup(QueuedTaskManager.InternalQueueTask task) {  }
  
}
