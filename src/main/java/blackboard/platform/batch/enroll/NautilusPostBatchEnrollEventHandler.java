/*
 * Reacts to the end of a batch enrollment by starting an ENROLLMENT notification blitz for the
 * affected course IDs, passing along the source name and the command-line flag. Nothing is sent
 * when the set is null or empty, or when notifications are disabled.
 */
package blackboard.platform.batch.enroll;

import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.Set;

/**
 * Starts the Nautilus enrollment notifications after a Batch Enrollment completes.
 */
public class NautilusPostBatchEnrollEventHandler implements BatchEnrollmentEventListener
{
   
   @Override
   public void batchEnrollCompleted(Set<String> courseIdSet, String sourceName, boolean isCommandLineRequest) throws Exception
   {
      try
      {
         final InternalDiscoveryManager.BlitzDataType dataType = InternalDiscoveryManager.BlitzDataType.ENROLLMENT;
         
         // The cheap size check runs before the notification store is asked whether notifications
         // are enabled.
         if (courseIdSet != null && courseIdSet.size()>0 && InternalNotificationStoreManagerFactory.getInstance().isNotificationsEnabled())
         {
            final InternalDiscoveryManager discoveryManager = InternalDiscoveryManagerFactory.getInstance();
            final NautilusBlitzConfig blitzConfig = new NautilusBlitzConfig(courseIdSet, dataType.getName(), sourceName, isCommandLineRequest);
            discoveryManager.initiateNotificationBlitz(blitzConfig);
         }
      }
      catch(Exception e)
      {
         NautilusToolbox.logError("Exception in handling Batch/Snapshot Enrollment Notifications in NautilusPostBatchEnrollEventHandler", e);
         // The exception is logged here and then rethrown, so the caller still sees the failure
         // and can record it.
         throw e;
      }
   }
   
}
