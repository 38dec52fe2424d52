/*
 * Deletes session rows that have gone unused longer than a configured age, then removes session
 * directories on disk that no longer match a row. execute walks every virtual installation and
 * does two things for each. First it sets the installation context, counts the expired rows and
 * repeatedly loads the oldest chunk. For each session it fires a timeout tracking event or an
 * expiry authentication event, removes its files and deletes the rows through a stored procedure
 * given a comma-joined id list. Second it reads all remaining session ids and recursively deletes
 * "session" directories whose id is absent; init applies the task properties and publishes the age
 * through a static getter.
 */
package blackboard.platform.session.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.DataList;
import blackboard.persist.Id;
import blackboard.persist.impl.DataListSelectQuery;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultSetDataList;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.EventType;
import blackboard.platform.authentication.SessionManager;
import blackboard.platform.authentication.impl.AuthenticationListenerHelper;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.SessionMonitorImpl;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.FileUtil;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This task cleans old session records from the database.
 */
@BackendProcess
public class SessionInvalidationTask extends SingletonTimerTask
{
  public static final String LOCK_ID = "bb.session.invalidation";
  /**
   * Task property that holds the session age limit in milliseconds; the chunk size is read from
   * the CHUNK_SIZE property.
   */
  private static final String INVALID = "invalid";


  /**
   * Default constructor.
   */
  public SessionInvalidationTask()
  {
    super(LOCK_ID);
    // Both defaults describe 180 minutes: 180 * 60 * 1000 = 10,800,000 ms, so they agree until
    // init recomputes _minutes.
    _milliseconds = 180 * 60 * 1000; // initial value is 3 hours
    _minutes = 180; //initial value is 3 hours
    _chunkSize = 1000;
    _log = LogServiceFactory.getInstance ();
  }

  private static final String CHUNK_SIZE = "chunkSize";

  @Override
  public void init(TaskDescriptor td)
  {
      super.init(td);

    // get properties
    Properties taskProps = td.getTaskProperties();
    // A missing property falls back to the current default, "10800000" ms for the age and "1000"
    // rows for the chunk.
    String        invalid = taskProps.getProperty(INVALID, String.valueOf(_milliseconds));
    String chunk = taskProps.getProperty(CHUNK_SIZE, "1000");

    try
    {
    	// Both values are parsed in one try. If "invalid" parses but "chunkSize" does not, the new
    	// milliseconds stay and the chunk size keeps 1000. A non-numeric age leaves both values at
    	// their defaults.
    	_milliseconds = Integer.valueOf(invalid);
    	_chunkSize = Integer.valueOf(chunk);
    }
    catch(Exception e)
    {
    	//keep the default value
    }
    //then calculate the minutes
    _minutes = _milliseconds / 1000 / 60;
    // Minutes come from integer division, so 10,800,000 ms gives 180 and any remainder under a
    // minute is dropped; the static timeout is written after that.
    _sessionTimeout = _milliseconds;
   
  }

  /**
   * @return the time in milliseconds after which an unused session is invalidated, as the task
   *         was last configured (3 hours until then)
   */
  public static int getSessionTimeout()
  {
    // Static, so it reflects the instance that ran init last; before any init it is the 3 hour
    // default.
    return _sessionTimeout;
  }

  /**
   * volatile so a value written by init is seen by other threads calling getSessionTimeout without
   * locking.
   */
  private static volatile int _sessionTimeout = 180 * 60 * 1000;

  /**
   * Invalidates expired sessions and removes orphaned session directories in every virtual installation.
   */
  public void execute()
    throws Exception
  {
    // Each per-installation step catches its own errors, so one failing installation does not stop
    // the others; this catch mainly covers listing the installations.
    try
    {
      
      List<VirtualInstallation> vList = _viMgr.getAllVirtualInstallations();
      for(VirtualInstallation vInst : vList){ //for all vi's
    	  // for each installation, invalidate expired sessions and
    	  // handle the cleanup for orphan directories.
    	  handleSessionInvalidation(vInst);
    	  // Orphan cleanup runs after invalidation, so the id set it builds no longer holds the
    	  // rows just deleted and their directories become removable.
    	  handleCleanupForOrphanDirs(vInst);
      }
    }
    catch (Throwable t)
    {
      _log.logError (getClass ().getName (), t);
      ExceptionUtil.checkForThreadDeath (t);
    }
    
   
  }
  
  /**
   * Remove expired sessions of the given installation, chunk by chunk.
   */
  private void handleSessionInvalidation(VirtualInstallation vInst){
	  
	  
	  // Declared outside the try so finally can close the last cursor-backed list if an error
	  // interrupts the loop.
	  List<BbSession> sessions = null;
	  Connection con = null;
	  try
	  {
		  // The installation is made current before the connection and services below are
		  // obtained; finally releases it for the next installation.
		  _contextMgr.setContext(vInst);
		  BbSessionManagerServiceEx sessionManager = BbSessionManagerServiceExFactory.getInstance();
		  con = ConnectionManager.getDefaultConnection();
		  // Counted once up front, so the loop makes ceil(count / chunkSize) passes. For example,
		  // 2500 expired rows with a chunk of 1000 give passes at j = 0, 1000 and 2000. A count of
		  // 0, or -1 when no row came back, skips the loop.
		  int invalidSessionCount = getInvalidSessionCount(con);
		  
		  boolean isSystemIntegrated = LmsIntegrationManagerExFactory.getInstance().isSystemIntegrated();
		  
		  // j only counts passes: each pass re-queries the oldest expired rows, which advances
		  // because the previous pass deleted its chunk.
		  for(int j=0; j<invalidSessionCount; j+=_chunkSize)
		  {
			  // On an integrated system the rows are loaded by a query run without the shared
			  // connection, and an extension filter decides which sessions to end.
			  if (isSystemIntegrated)
			  {
				  LoadInvalidSessionsQuery sessionLoadQuery = new LoadInvalidSessionsQuery();
				  sessionLoadQuery.run();
				  List<BbSession> results = sessionLoadQuery.getResults();
				  //filter for sessions that should be invalidated
				  SessionInvalidationFilter filter = getSessionInvalidationFilter();
				  sessions = filter.filterInvalidSessions(results);
			  }
			  else
			  {
				  assert(con != null);
				  // The previous chunk's cursor-backed list is closed before the next query runs
				  // on the same connection.
				  if (sessions instanceof ResultSetDataList)
				  {
					  ((ResultSetDataList)sessions).close();
					  sessions = null;
				  }
			      // The static query class gets the chunk size and the minutes as arguments, taken
			      // from this task's fields.
			      LoadInvalidSessionsWithDataListQuery sessionLoadQuery = new LoadInvalidSessionsWithDataListQuery(_chunkSize, _minutes);
			      sessionLoadQuery.run(con);
			      DataList<BbSession> results = sessionLoadQuery.getResults();
			      sessions = (List<BbSession>)results;
			  }
			  
			  TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
			  SessionMonitorImpl monitor = (SessionMonitorImpl)SessionMonitorServiceFactory.getInstance().getMonitor();
			  
			  StringBuilder buf = new StringBuilder();
			  // An empty chunk runs no iterations, so nothing is deleted in that pass.
			  int numSessions = sessions.size();
			  for (int i = 0; i < numSessions; i++) 
			  {
				  BbSessionImpl sessionImpl = (BbSessionImpl)sessions.get(i);
				  // With legacy authentication, a SESSION_TIMEOUT tracking event is posted with
				  // the session's external id as its data, and the monitor is told if it is
				  // watching. Otherwise only authenticated sessions not named "guest" raise an
				  // expiry authentication event.
				  if (AuthenticationProviderManagerEx.Factory.getInstance().isUsingLegacyAuth())
				  {
					  @SuppressWarnings("deprecation")
					  TrackingEvent event = new TrackingEvent();
					  event.setUserId(sessionImpl.getUserId());
					  event.setType(TrackingEvent.Type.SESSION_TIMEOUT);
					  event.setData(sessionImpl.getId().toExternalString());
					  tMgr.postTrackingEvent(event);
					  if (monitor.isMonitoring())
						  monitor.handleSessionEnded(sessionImpl);
				  }
				  else
				  {
					  if(sessionImpl.isAuthenticated() && (!sessionImpl.getUserName().equals("guest")))
					  {
						  AuthenticationProvider loginProvider = SessionManager.Factory.getInstance().getLoginAuthenticationProvider(sessionImpl);
						  // A session with no login provider still raises the event, with a null
						  // provider id.
						  Id apId = loginProvider != null ? loginProvider.getId() : null;
						  AuthenticationEvent authEvent = new AuthenticationEvent(EventType.SessionExpire, new Date(), sessionImpl.getUserName(), "User session expired.", apId, (BbSession) sessionImpl);
						  AuthenticationListenerHelper.Factory.getInstance().fireAuthenticationEvent(authEvent);
					  }
				  }
				  // Every id is followed by the delimiter, so a batch reads like "12,15,".
				  buf.append(sessionImpl.getBbSessionId()).append(DELIMITER_CHAR);
		  
				  //removeSessionFiles
				  sessionManager.removeSessionFiles(sessionImpl);
				  // A delete runs once the id string passes 7900 characters or at the chunk's last
				  // session, which keeps each procedure argument bounded. The check comes after
				  // appending, so a batch can run slightly over 7900.
				  if (buf.length() > 7900 || i == numSessions - 1)
				  {
					  RemoveSessionByIDsQuery query = new RemoveSessionByIDsQuery(buf.toString());
					  query.run();
					  buf = new StringBuilder();
				  } 
			  }
		  }
	  }
	  catch (Throwable t)
	  {
		  _log.logError ("Error occurred while invalidating session entries.", t);
		  ExceptionUtil.checkForThreadDeath (t);
	  }
	  finally{
		  // Closes whichever cursor-backed list is still open, whether the loop finished or threw.
		  if(sessions != null)
		  {
			  if(sessions instanceof ResultSetDataList){
				  ((ResultSetDataList)sessions).close();
			  }
		  }
		  // Runs on failure too, so the connection and the installation context are given back
		  // before the next installation.
		  ConnectionManager.releaseDefaultConnection(con);
		  _contextMgr.releaseContext();
	  }
  }

  private SessionInvalidationFilter getSessionInvalidationFilter() {
	  
	  // Looks the filter up by its extension key; it is used only on integrated systems.
	  SessionInvalidationFilter filter = (SessionInvalidationFilter)ExtensionRegistryFactory.getInstance().getExtension("blackboard.platform.integrationSessionInvalidationFilter");
	  
	return filter;
  }


private void handleCleanupForOrphanDirs(VirtualInstallation vInst)
  {
    try
    {
      _contextMgr.setContext(vInst);
      SessionFileManager sMgr = (SessionFileManager) FileSystemServiceFactory.getInstance().
        getFileManager(BbSessionImpl.DATA_TYPE);
      File sessionDirectoryRoot = sMgr.getRootDirectory();
      // Only the id column is mapped, so every session row of the installation is read but only
      // ids are fetched.
      FilteredDbObjectMap map = new FilteredDbObjectMap(SessionDAO.Factory.getInstance().getDbObjectMap(),
                                                        new String[] { "id" });
      SimpleSelectQuery sessionLoadQuery = new SimpleSelectQuery(map);
      sessionLoadQuery.run();
      List<BbSession> sessions = new QueryLoader<BbSession>().getResults(sessionLoadQuery);
      // Ids are held as strings to compare with the digits parseSessionId pulls out of directory
      // paths.
      Set<String> sessionSet = new HashSet<String>();
      for (BbSession session : sessions)
      {
        sessionSet.add(String.valueOf(session.getBbSessionId()));
      }
      cleanupSessionDirs(sessionSet, sessionDirectoryRoot);

    }
    catch (Throwable t)
    {
      _log.logError ("Error occurred while invalidating session entries.", t);
      ExceptionUtil.checkForThreadDeath (t);
    }
    finally{
    	_contextMgr.releaseContext();
    }
  }
  
  /**
   * Recursively examines all files in the session directory.  Any directory named 'session' represents
   * a stored session entry.  This entry will be removed from the directory structure if its id is no
   * longer present in the database.
   * @param sessionSet
   * @param rootDir
   */
  private void cleanupSessionDirs(Set<String> sessionSet, File rootDir)
  {
    if(!rootDir.exists())
    {
      return; // this is ok; nothing to clean up
    }
    
    if(!rootDir.isDirectory())
    {
      _log.logWarning("Session directory " + rootDir + " is not a directory!");
      return;
    }
    
    // listFiles returns null on an I/O error; this is logged and only this level is abandoned.
    File[] directoryListing = rootDir.listFiles();
    if(null == directoryListing)
    {
      _log.logError("I/O error reading session entries from " + rootDir);
      return;
    }
    
    for(File dir : directoryListing)
    {
      // Single-digit directories lead to session entries and are walked first, so their contents
      // are cleaned before the directory itself reaches the delete below.
      boolean isOnSessionPath = onSessionPath(dir);
      
      if(isOnSessionPath)
      {
        cleanupSessionDirs(sessionSet, dir);
      }
      
      // A "session" entry is kept only when its parsed id is in the set; an unparseable path falls
      // through and is deleted too. Any other entry gets File.delete, which removes only files and
      // empty directories, so digit directories emptied by the recursion are pruned.
      if(dir.getName().equals("session"))
      {
        /**
         * 1) parse the file name, extract the session id
         * 2) if the session id is not present in the set, delete the directory
         * 3) if the session id is present, do nothing
         */
        String sessionId = parseSessionId(dir);
        if(null == sessionId)
        {
          _log.logError("Could not retrieve session id from " + dir.toString());
        }
        else if(sessionSet.contains(sessionId))
        {
          // do nothing
          continue;
        }
        
        // we made it here if there was a parsing error or if the session id was not present.
        // delete the directory.
        if(!FileUtil.delete(dir))
        {
          _log.logWarning("Failed to delete orphaned session directory " + dir.getAbsolutePath());
        }
      }
      else
      {
        // non-session element - if we are on the session path, do nothing; otherwise delete the file/folder.
        if(!dir.delete() && !isOnSessionPath)
        {
          _log.logInfo("Failed to delete non-session directory " +  dir.getAbsolutePath());
        }
      }
    }
  }
  
  /**
   * Extract the session id from a directory name.  The file operated on will have a path such as:
   * /sessions/1/1/0/9/session 
   * The id extracted will be the numerical portion of the path */
  private String parseSessionId(File dir)
  {
    // Backslashes become forward slashes so Windows paths match the "/sessions" and "/session"
    // markers.
    String name = dir.toString().replace('\\', '/');
    int startIdx = name.indexOf(SESSIONS);
    if(-1 == startIdx)
    {
      return null;
    }
    // Only the first "/sessions" counts. For "/data/sessions/1/1/0/9/session", the text between
    // the markers is "/1/1/0/9", which gives id "1109" once the slashes are removed.
    startIdx += SESSIONS.length();
    // The search starts after "/sessions", so "/session" matches the later segment and not the
    // front of "/sessions".
    int endIdx = name.indexOf("/session", startIdx);
    if(-1 == endIdx)
    {
      return null;
    }
    return name.substring(startIdx, endIdx).replaceAll("/", "");
  }
  
  /**
   * Detect whether the specified directory lies on the path to a session directory, as opposed to a 
   * regular directory for other installed software </p>
   * Paths directly due north of a session directory are served by ints 0-9.
   */
  private boolean onSessionPath(File dir)
  {
    try
    {
      // Any name that parses to 0 through 9 counts, including "07"; "10", letters and the like do
      // not.
      Integer i = Integer.parseInt(dir.getName());
      return ( i >= 0 && i <=9 );
    }
    catch(NumberFormatException nfe)
    {
      return false;
    }
  }
  
  /**
   * Interrogate the database to determine how many sessions can be invalidated.
   * @param conn
   * @throws Exception
   */
  private int getInvalidSessionCount(Connection conn)
  throws Exception
  {
	  // Runs on the caller's connection; getCount stays -1 if the query produced no row.
	  LoadInvalidSessionsCountQuery query = new LoadInvalidSessionsCountQuery();
	  query.run(conn);
	  return query.getCount();
  }
  
  private class LoadInvalidSessionsCountQuery extends SelectQuery
  {
	  private int _count = -1;
	  
      protected Statement prepareStatement(Connection con) 
      throws SQLException 
      {
        PreparedStatement stmt = null;
        StringBuilder sql = new StringBuilder();
        
        // SQL Server and PostgreSQL bind the minutes as a parameter. The Oracle branch writes them
        // into the interval literal, so that statement has no parameters.
        if (_bbDatabase.isSqlServer()){
	         // datediff counts minute boundaries between the row's timestamp and now, and rows
	         // above _minutes qualify.
	         sql.append("select count(1) key_count");
		     sql.append(" from sessions where datediff( minute, timestamp, {fn now()} ) > ?");
		     stmt = con.prepareStatement(sql.toString());
				//set the total minutes
		     DbUtil.setInteger(stmt, 1, _minutes);
        }
        else if (_bbDatabase.isOracle()){
		     sql.append("select count(1) key_count");
		     sql.append(" from sessions where timestamp < SYSDATE - interval '").append(_minutes).append("' minute");
		     stmt = con.prepareStatement(sql.toString());
        }
        else{
		     sql.append("select count(1) key_count");
		     // The bound minutes are multiplied by a one-minute interval and subtracted from the
		     // current local time.
		     sql.append(" from sessions where timestamp < LOCALTIMESTAMP - ? * interval '1 minute'");
		     stmt = con.prepareStatement(sql.toString());
		     DbUtil.setInteger(stmt, 1, _minutes);
        }
        return stmt;
      }

		@Override
		protected void processRow(ResultSet rst) throws SQLException
		{
			// Both the named column and the first column are read, but getCount uses only _count.
			_count = DbUtil.getInteger(rst, "key_count");
			addResult(rst.getInt(1));
			
			
		}
		
		protected int getCount()
		{
			return _count;
		}
	  
  }
  
  
  
  /**
   * Load a list of session objects eligible for invalidation.
   */
  private class LoadInvalidSessionsQuery extends UnmarshallSelectQuery
  {
	  private final String[] _fields = {"id", "UserId", "UserName"};
	  
	  
    @Override
    protected Statement prepareStatement(Connection con) 
    throws SQLException 
    {
      PreparedStatement stmt = null;
      StringBuilder sql = new StringBuilder();
      
		      
		      
		      // Each branch returns at most _chunkSize rows, oldest first. Oracle wraps the
		      // ordered query before applying ROWNUM because ROWNUM is assigned before ORDER BY at
		      // the same level.
		      if (_bbDatabase.isSqlServer()){
		    	  sql.append("select top ").append(_chunkSize).append(" user_id_pk1, session_id, user_id");
			      sql.append(" from sessions where datediff( minute, timestamp, {fn now()} ) > ?  order by timestamp asc");
			      stmt = con.prepareStatement(sql.toString());
					//set the total minutes
			      DbUtil.setInteger(stmt, 1, _minutes);
		      }
		      else if (_bbDatabase.isOracle()){
			      sql.append("select * from (select user_id_pk1, session_id, user_id");
			      sql.append(" from sessions where timestamp < SYSDATE - interval '").append(_minutes).append("' minute order by timestamp asc");
			      sql.append(" ) WHERE ROWNUM <= ").append(_chunkSize);
			      stmt = con.prepareStatement(sql.toString());
		      }
		      else{
			      sql.append("select user_id_pk1, session_id, user_id");
			      sql.append(" from sessions where timestamp < LOCALTIMESTAMP - ? * interval '1 minute' order by timestamp asc limit ?");
			      stmt = con.prepareStatement(sql.toString());
			      DbUtil.setInteger(stmt, 1, _minutes);
			      DbUtil.setInteger(stmt, 2, _chunkSize);
		      }
     return stmt;
    }

	@Override
	protected DbUnmarshaller createUnmarshaller() 
	{
		// Rows are mapped through the session map cut down to the id, UserId and UserName
		// properties.
		return new DbBbObjectMapUnmarshaller(new FilteredDbObjectMap(SessionDAO.Factory.getInstance().getDbObjectMap(), _fields));
	}
  }
  
  /**
   * Used when the system is not integrated. It yields a DataList read from a result set on the
   * caller's connection, which is why the task closes it explicitly.
   */
  private static class LoadInvalidSessionsWithDataListQuery extends DataListSelectQuery<BbSession>
  {
	  private int _queryChunkSize;
	  private int _minutes;
	  
	  private final static String[] _fields = {"id", "UserId", "UserName"};
	  
      public LoadInvalidSessionsWithDataListQuery(int queryChunkSize, int minutes)
      {
        super(new DbBbObjectMapUnmarshaller(new FilteredDbObjectMap(SessionDAO.Factory.getInstance().getDbObjectMap(), _fields),""));
        _queryChunkSize = queryChunkSize;
        _minutes = minutes;
      }
    
      protected Statement prepareStatement(Connection con) 
      throws SQLException {
      PreparedStatement stmt = null;
      StringBuilder sql = new StringBuilder();
  
         if (_bbDatabase.isSqlServer())
         {
        	 sql.append("select top ").append(_queryChunkSize).append(" user_id_pk1, session_id, user_id, timestamp ");
	         sql.append(" from sessions where datediff( minute, timestamp, {fn now()} ) > ?  order by timestamp asc ");
	         // Asks for a scroll-insensitive, read-only cursor, and also selects timestamp; the
	         // task reads the list through size() and get(i).
	         stmt = con.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			         //set the total minutes
	         DbUtil.setInteger(stmt, 1, _minutes);
         }
         else if (_bbDatabase.isOracle())
         {
        	 sql.append("select * from (select user_id_pk1, session_id, user_id, timestamp ");
             sql.append(" from sessions where timestamp < SYSDATE - interval '").append(_minutes).append("' minute order by timestamp asc ");
             sql.append(")  WHERE ROWNUM <= ").append(_queryChunkSize);
             stmt = con.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
         }
         else
         {
             sql.append("select user_id_pk1, session_id, user_id, timestamp ");
             sql.append(" from sessions where timestamp < LOCALTIMESTAMP - ? * interval '1 minute' order by timestamp asc limit ?");
             stmt = con.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             DbUtil.setInteger(stmt, 1, _minutes);
             DbUtil.setInteger(stmt, 2, _queryChunkSize);
         }
         return stmt;
      }
    
  }
  
  /**
   * This returns the object to preform the delete.
   */
  private static class RemoveSessionByIDsQuery extends StoredProcedureQuery
  {

    String _sessionIds = null;
    
    /**
     * With a null id string only the delimiter parameter is registered and bound; the task always
     * passes a non-null string.
     */
    public RemoveSessionByIDsQuery(String session_IDS)
    {
      super(DELETE_SESSION_BATCH_STORED_PROCEDURE);
      _sessionIds = session_IDS;      
      if(_sessionIds != null)
        addInputParameter("session_ids");
      addInputParameter("strDelimiter");   
    }
    
    protected void marshallParams(CallableStatement stmt)
    throws SQLException
    {
      if(_sessionIds != null)
        DbUtil.setString(stmt, getColumnPosition("session_ids"), _sessionIds);
      // The same "," the task appends after each id, which lets the procedure split the batch.
      DbUtil.setString(stmt, getColumnPosition("strDelimiter"), DELIMITER_STR);
    }
    
  }

  /** Invalidation date-time. */
  private int _minutes;
  /**
   * Age limit in milliseconds read by init; _minutes is derived from it for the SQL.
   */
  private int _milliseconds;
  /**
   * Rows loaded and deleted per pass, also used as the TOP, ROWNUM or LIMIT bound.
   */
  private int _chunkSize;
  
  private LogService _log; 
  
  private VirtualInstallationManager _viMgr;
  
  private ContextManager _contextMgr;
  
  /**
   * Marker that parseSessionId searches for; a session path without it yields no id and its
   * directory is deleted.
   */
  private static final String SESSIONS = "/sessions";
  
  private static final String DELIMITER_STR = ",";
  private static final char   DELIMITER_CHAR = ',';
  
  /**
   * Stored procedure called once per id batch.
   */
  private static final String DELETE_SESSION_BATCH_STORED_PROCEDURE = "sessions_batch_rm";
  
  {
    // An instance initializer runs before the constructor body, so both managers are set on every
    // instance.
    _viMgr = VirtualInstallationManagerFactory.getInstance();
    _contextMgr = ContextManagerFactory.getInstance();
  }

}
