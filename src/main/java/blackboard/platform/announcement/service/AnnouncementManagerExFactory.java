/*
 * Builds a new AnnouncementManagerExImpl on each call and returns what TransactionInterfaceFactory
 * makes of it for the AnnouncementManagerEx interface.
 */
package blackboard.platform.announcement.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.announcement.service.impl.AnnouncementManagerExImpl;

public class AnnouncementManagerExFactory
{
  public static AnnouncementManagerEx getInstance()
  {
    return TransactionInterfaceFactory.getInstance(AnnouncementManagerEx.class,
                                                   new AnnouncementManagerExImpl());
  }
}
