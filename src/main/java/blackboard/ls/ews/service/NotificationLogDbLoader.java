/*
 * Declares database lookups for notification log entries by log id or by course, and pairs each
 * lookup with a variant that takes a JDBC Connection. Default.getInstance retrieves the
 * implementation registered under TYPE from the platform's database persistence manager and casts
 * it to this interface.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationLog;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader interface to obtain NotificationLog instances.
 * 
 */
public interface NotificationLogDbLoader extends Loader
{
  public static final String TYPE = "NotificationLogDbLoader";

  NotificationLog loadById(Id notificationLogId) throws KeyNotFoundException, PersistenceException;

  NotificationLog loadById(Id notificationLogId, Connection c) throws KeyNotFoundException, PersistenceException;

  List<NotificationLog> loadByCourseId(Id courseId) throws KeyNotFoundException,PersistenceException;
  
  List<NotificationLog> loadByCourseId(Id courseId, Connection c) throws KeyNotFoundException,PersistenceException;
  
  /**
   * The course lookups accept either a platform Id or a String; these String overloads take the
   * course id as plain text.
   */
  List<NotificationLog> loadByCourseId(String courseId) throws KeyNotFoundException,PersistenceException;
  
  List<NotificationLog> loadByCourseId(String courseId, Connection c) throws KeyNotFoundException,PersistenceException;

  public final class Default
  {
    public static NotificationLogDbLoader getInstance() throws PersistenceException
    {
      final BbPersistenceManager pm = (BbPersistenceManager)PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (NotificationLogDbLoader)pm.getLoader(TYPE);
    }
  }

}
