/*
 * Each call creates a new AnnouncementManagerImpl and passes it, together with the
 * AnnouncementManager interface, to TransactionInterfaceFactory, returning the object that comes
 * back.
 */
package blackboard.platform.announcement.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.announcement.service.impl.AnnouncementManagerImpl;

/** 
* This factory creates new AnnouncementManager objects.
* @see blackboard.platform.announcement.service.AnnouncementManager
*/  
  
public class AnnouncementManagerFactory
{
  //////////////////////////////////////////////////////////////////
  // Public methods
  //////////////////////////////////////////////////////////////////
  public static AnnouncementManager getInstance()
  {
    // Callers see only the AnnouncementManager type, not the implementation class.
    return TransactionInterfaceFactory.getInstance(AnnouncementManager.class,
                                                   new AnnouncementManagerImpl());
  }
}
