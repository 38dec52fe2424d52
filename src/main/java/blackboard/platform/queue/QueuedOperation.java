/*
 * The queue manager calls init, then execute, then reads the status and the localized notification
 * messages.
 */
package blackboard.platform.queue;

import blackboard.platform.queue.data.QueueTask;

public interface QueuedOperation
{
   void init(QueueTask task);

   String execute();

   QueueTask.Status getStatus();

   void setStatus(QueueTask.Status status);

   String getStatusDetail(String locale);

   String getStatusSummary(String locale);

   boolean isDeleteTaskImmediately();
}
