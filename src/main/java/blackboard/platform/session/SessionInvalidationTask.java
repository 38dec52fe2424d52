/*
 * Timer task that, for each virtual installation, deletes sessions older than a configured age and
 * then deletes session directories that match no session row. init reads the age in milliseconds
 * from the "invalid" task property. run walks the installations and calls
 * handleSessionInvalidation and then handleCleanupForOrphanDirs for each one. Both methods set the
 * context manager to that installation and release it in finally, because the database and the
 * session directory they use depend on it. The inner query classes supply the SQL: expired rows,
 * all session ids, and a call to the "sessions_rm" procedure.
 */
package blackboard.platform.session;

import blackboard.base.BbList;
import blackboard.data.BbAttributes;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManager;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.LogService;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.util.FileUtil;
import blackboard.util.TimeFormat;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * Task to invalidate session entries that have become too old.
 *
 */
public class SessionInvalidationTask
  extends BbTimerTask
{
  // Properties.
  private static final String ID       = "session.id";
  /**
   * Keys of the BbAttributes rows that LoadInvalidSessionsQuery builds and
   * handleSessionInvalidation reads.
   */
  private static final String USER_ID  = "user.id.pk1";
  private static final String USER_NAME = "user.id";
  /**
   * Name of the task property that init reads as the session age limit.
   */
  private static final String INVALID  = "invalid";

    // Services.
  LogService _log = (LogService)BbServiceManager.safeLookupService(
      logServiceClass == null
      ? (logServiceClass = loadClass("blackboard.platform.log.LogService")) 
      : logServiceClass);
  /**
   * Services are looked up once, when the instance is created, and are shared by every run.
   */
  VirtualInstallationManager _vMgr = (VirtualInstallationManager)BbServiceManager.safeLookupService(
      virtualInstallationManagerClass == null
      ? (virtualInstallationManagerClass = loadClass("blackboard.platform.vxi.service.VirtualInstallationManager")) 
      : virtualInstallationManagerClass);
  ContextManager _cMgr = (ContextManager)BbServiceManager.safeLookupService(
      contextManagerClass == null
      ? (contextManagerClass = loadClass("blackboard.platform.context.ContextManager")) 
      : contextManagerClass);
  /**
   * Default age limit of 180000 ms, which is three minutes; it stays in effect when the property
   * is absent or not an integer.
   */
  Integer _milliseconds = new Integer(180000);

  /**
   * Constructor.
   */
  public SessionInvalidationTask()
  {
  }

  /**
   * Setup the services for the task.
   *
   * @param td TaskDescriptor
   */
  public void init(TaskDescriptor td)
  {
    Properties taskProps = td.getTaskProperties();
    // A missing property keeps the current value.
    String invalid = taskProps.getProperty(INVALID, _milliseconds.toString());

    try
    {
      // A non-numeric value such as "abc" throws NumberFormatException, which is swallowed, so
      // _milliseconds keeps its previous value.
      _milliseconds = new Integer(invalid);
    }
    catch(Exception exc)
    {
    }
  }

  /**
   * Clean up session data for all VIs.
   */
  public void run()
  {
    // Catching Throwable keeps one failed run from escaping the timer thread; the error is only
    // logged.
    try
    {
      // Obtain VI objects that we can use.
      BbList vList = getVirtualInstallationsListing();
      BbList.Iterator iter = vList.getFilteringIterator();
      VirtualInstallation vInst = null;

      // Invalidation comes before orphan cleanup, so directories of the sessions just removed are
      // already gone when the orphan scan runs.
      while(iter.hasNext())
      {
        vInst = (VirtualInstallation)iter.next();

        // Clean up session DB entries and local temporary directories.
        handleSessionInvalidation(vInst);

        // Clean up orphaned session directories on the filesystem.
        handleCleanupForOrphanDirs(vInst);
      }
    }
    catch(Throwable t)
    {
      _log.logError(getClass().getName(), t);
    }
  }

  private void handleSessionInvalidation(VirtualInstallation vInst)
  {
    // Invalid session entries loaded from the DB.
    Iterator iter = null;
    try
    {
      // Set context to modify VI settings.
      _cMgr.setContext(vInst);

      // Load the sessions that have timed out.
      BbPersistenceManager bbpm = BbServiceManager.getPersistenceService().getDbPersistenceManager();
      // The query receives the age as given and negates it itself to compute the cutoff.
      LoadInvalidSessionsQuery sessionLoadQuery = new LoadInvalidSessionsQuery(_milliseconds.intValue());
      bbpm.runDbQuery(sessionLoadQuery);
      iter = sessionLoadQuery.getResults().iterator();
      TrackingEventManager tMgr = (TrackingEventManager)BbServiceManager.safeLookupService(
          trackingEventManagerClass == null
          ? (trackingEventManagerClass = loadClass("blackboard.platform.tracking.TrackingEventManager")) 
          : trackingEventManagerClass);

      // Local temp directories are deleted in the loop below.
      FileSystemService fService = (FileSystemService)BbServiceManager.safeLookupService(
          fileSystemServiceClass == null
          ? (fileSystemServiceClass = loadClass("blackboard.platform.filesystem.FileSystemService")) 
          : fileSystemServiceClass);
      File sessionDirectory = fService.getSessionDirectory();

      BbAttributes att = null;
      TrackingEvent event = null;
      SessionRemoveQuery sessionRemoveQuery = null;
      File viSessionDirectory = null;
      while(iter.hasNext())
      {
        // Tracking event.
        att = (BbAttributes)iter.next();
        event = new TrackingEvent();
        event.setUserId(att.getId(USER_ID));
        event.setType(TrackingEvent.Type.SESSION_TIMEOUT);
        // The event's data carries the external string form of the session id.
        event.setData(att.getId(ID).toExternalString());
        tMgr.postTrackingEvent(event);

        // Only the session id selects the row to remove; the user id is Id.UNSET_ID and both
        // minutes and stamp are null.
        sessionRemoveQuery =
            new SessionRemoveQuery(att.getId(ID), Id.UNSET_ID, null, null);
        bbpm.runDbQuery(sessionRemoveQuery);

        // Delete local temp directory.
        viSessionDirectory = new File(sessionDirectory,  String.valueOf(((PkId)att.getId(ID)).getPk1()));
        // The temp directory is named after the session's pk1 in decimal, so session pk1 42 maps
        // to "42" under the session directory.
        if(viSessionDirectory.exists())
        {
          // A failed delete is only logged; because the row is already removed, the directory is a
          // candidate again in the orphan scan.
          if(!FileUtil.delete(viSessionDirectory))
          {
            _log.logDebug("Failed to delete session directory " + viSessionDirectory.getAbsolutePath());
          }
        }
      }
    }
    catch(Throwable e)
    {
      // An error stops the remaining sessions of this installation only; run then moves on to the
      // next installation.
      e.printStackTrace();
      _log.logDebug("Error occurred while invalidating session entries.", e);
    }
    finally
    {
      // Released in finally so the next installation starts without this one's context.
      _cMgr.releaseContext();  // VI settings no longer required.
    }
  }

  private void handleCleanupForOrphanDirs(VirtualInstallation vInst)
  {
    HashSet sessionSet = new HashSet();

    try
    {
      // Set context to get session dir and dir listing.
      _cMgr.setContext(vInst);

      //perform a session DB read
      BbPersistenceManager bbpm = BbServiceManager.getPersistenceService().getDbPersistenceManager();

      // Local temp directory directory references.
      FileSystemService fService = (FileSystemService)BbServiceManager.safeLookupService(
          fileSystemServiceClass == null
          ? (fileSystemServiceClass = loadClass("blackboard.platform.filesystem.FileSystemService")) 
          : fileSystemServiceClass);
      File sessionDirectory = fService.getSessionDirectory();
      // File.list returns bare entry names, which are compared against session id strings below.
      String[] directoryListing = sessionDirectory.list();

      //1. get all sessions and their entries from the DB
      LoadAllSessionsQuery sessionLoadQuery = new LoadAllSessionsQuery();
      bbpm.runDbQuery(sessionLoadQuery);
      Iterator sessionIter = sessionLoadQuery.getResults().iterator();

      //2.populate a hashset from the sessions.

      while(sessionIter.hasNext())
      {
        // Each result is the Integer that LoadAllSessionsQuery.processRow adds.
        Integer sessionIdValue = (Integer) sessionIter.next();
        String sessionIdString = sessionIdValue.toString();
        // Ids are stored as decimal strings so they compare directly with directory names; id 42
        // becomes "42", so an entry named "042" would not match.
        sessionSet.add(sessionIdString);
      }

      //3.. if a session directory is not there in the sessions hashset, delete it.

      File orphanedSessionDir = null;
      for (int i=0;i<directoryListing.length;i++)
      {
          // Any entry whose name is not a current session id is deleted, whether it is a directory
          // or a file.
          if (! sessionSet.contains(directoryListing[i]))
          {
              //delete it!
              orphanedSessionDir = new File(sessionDirectory, directoryListing[i]);
              if(orphanedSessionDir.exists())
              {
                if(!FileUtil.delete(orphanedSessionDir))
                {
                  _log.logDebug("Failed to delete session directory " + orphanedSessionDir.getAbsolutePath());
                }
              }
          }
      }

    }
    catch(Throwable e)
    {
      e.printStackTrace();
      _log.logDebug("Error occurred while invalidating session entries.", e);
    }
    finally
    {
      // Released in finally, as in handleSessionInvalidation, even when the scan fails.
      _cMgr.releaseContext();  // VI settings no longer required.
    }

  }


  /**
   * Wraps the installations in a BbList so run can use its filtering iterator.
   */
  private BbList getVirtualInstallationsListing()
  {
     return new BbList(_vMgr.getAllVirtualInstallations());
  }   
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, an Error rather than an Exception, so
   * only the Throwable handlers catch it.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage());
    }
  }


  /**
   * Loads all session entries.
   */
  public class LoadAllSessionsQuery
    extends SelectQuery
  {
    DataType sessionType =  new DataType(
        bbSessionClass == null
        ? (bbSessionClass = loadClass("blackboard.platform.session.BbSession")) 
        : bbSessionClass);

    protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
    {
      // One Integer is added per row, holding only the session_id column.
      super.addResult (new Integer(DbUtil.getInteger(rst, "session_id")));
    }

    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      // No filter is applied, so every session row of the current installation's database is read.
      sql.append("select session_id from  sessions");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      return stmt;
    }
  }



  /**
   * Loads all invalid session entries.
   */
  public class LoadInvalidSessionsQuery
    extends SelectQuery
  {
    private int _milliseconds;
    DataType sessionType =  new DataType(
        bbSessionClass == null
        ? (bbSessionClass = loadClass("blackboard.platform.session.BbSession")) 
        : bbSessionClass);

    /**
     * Constructor.
     */
    public LoadInvalidSessionsQuery(int milliseconds)
    {
      // Stored as a negative number so that adding it to the current time moves backwards; 180000
      // becomes -180000, which gives a cutoff three minutes ago.
      _milliseconds = milliseconds * -1;
    }

    protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
    {
      BbAttributes att = new BbAttributes();
      // Ids are rebuilt with the container inherited from SelectQuery, typed as BbSession for the
      // session and as User for the user.
      att.setId(ID, Bb5Util.unmarshallId(rst, "session_id", sessionType, _container));
      att.setId(USER_ID,  Bb5Util.unmarshallId(rst, "user_id_pk1", User.DATA_TYPE, _container));
      att.setString(USER_NAME, rst.getString("user_id"));
      super.addResult (att);
    }

    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      // The comparison is strict, so a row stamped exactly at the cutoff is kept.
      sql.append("select * from  sessions where timestamp < ?");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Calendar cal = Calendar.getInstance();
      // The cutoff is computed when the statement is prepared, from the local clock and default
      // time zone.
      cal.add(Calendar.MILLISECOND, _milliseconds);

      DbUtil.setCalendar(stmt, 1, cal);

      return stmt;
    }
  }

  /**
   * Removes one or more sessions from within the session database.
   */
  class SessionRemoveQuery
    extends StoredProcedureQuery
  {
    private Id _sessionId;
    private Id _userId;
    private Long _minutes;
    private Calendar _stamp;

    /**
     * Creates a StoredProcedure query for removing a session.
     *
    * @param sessionId A session id.
    * @param userId A user id
    * @param minutes A minutes value.
    * @param stamp The maximum date for a session.
    */
    public SessionRemoveQuery(Id sessionId, Id userId, Long minutes, Calendar stamp)
    {
      // Input parameters are registered by name, and marshallParams later binds them by looking up
      // each name's position.
      super("sessions_rm");
      addInputParameter("p1");
      addInputParameter("minutes");
      addInputParameter("timestamp");
      addInputParameter("users_pk1");
      _userId = userId;
      _sessionId = sessionId;
      _minutes = minutes;
      _stamp = stamp;
    }

    /**
     * Marshalls the stored procedure parameters.
     *
     * @param stmt CallableStatement
     * @throws SQLException
     * @throws KeyNotFoundException
     */
    protected void marshallParams(CallableStatement stmt)
      throws SQLException, KeyNotFoundException
    {
      // The session id and the user id are both bound through Bb5Util.setId, which is also given
      // Id.UNSET_ID when no user is set.
      Bb5Util.setId(stmt, this.getColumnPosition("p1"), _sessionId);
      Bb5Util.setId(stmt, this.getColumnPosition("users_pk1"), _userId);
      // A null minutes value is bound as SQL NULL of type INTEGER instead of a number.
      if(_minutes != null)
      {
        stmt.setLong(this.getColumnPosition("minutes"), _minutes.longValue());
      }
      else
      {
        stmt.setNull(this.getColumnPosition("minutes"), java.sql.Types.INTEGER);
      }
      // The stamp is converted with TimeFormat.calendarToTimestamp, which receives the null stamp
      // passed by handleSessionInvalidation.
      stmt.setTimestamp(this.getColumnPosition("timestamp"), TimeFormat.calendarToTimestamp(_stamp));
    }
  }

  
/**
 * Class caches filled lazily by loadClass the first time the field initializers above use them.
 */
static Class logServiceClass;
static Class virtualInstallationManagerClass;
static Class contextManagerClass;
static Class trackingEventManagerClass;
static Class fileSystemServiceClass;
static Class bbSessionClass;



}
