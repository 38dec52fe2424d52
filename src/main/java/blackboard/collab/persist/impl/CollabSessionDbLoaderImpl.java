package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads collaboration sessions and marks each one with whether archive descriptors exist for it.
 * Every overload without a Connection passes null on to its Connection variant.
 */
public class CollabSessionDbLoaderImpl extends NewBaseDbLoader<CollabSession> 
	implements CollabSessionDbLoader {

	public CollabSessionDbLoaderImpl() {
	}
	
	public CollabSession loadById(Id sessionId) 
			throws KeyNotFoundException, PersistenceException {
		return loadById(sessionId, null);
	}

	public CollabSession loadById(Id sessionId, Connection con) 
			throws KeyNotFoundException, PersistenceException {

        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("id", sessionId);
		
        CollabSession collabSession = super.loadObject(query, con);
        // hasArchives runs its own lookup without passing con, so the archive check does not share
        // the caller's connection.
        collabSession.setHasArchives(hasArchives(sessionId));
        
		return collabSession;
	}
	
	public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly) 
			throws KeyNotFoundException, PersistenceException {
		return loadByCourseIdAndToolTypeId(courseId, collabToolId, getAvailableOnly, null);
	}
	

	/**
	 * This method returns a list of collaboration sessions
	 * retreived from DB.  
	 * 
	 * @param courseId Id
	 * @param collabToolId Id.  
	 * @param getAvailableOnly	boolean.  The filter that allows only those CollabSession objects in which the IsAvailable flag value is true. 
	 * @param con Connection
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 * @return a list of collaboration sessions
	 */
	public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly, Connection con) 
			throws KeyNotFoundException, PersistenceException {

        // Setting up Query object by linking to DBMap class
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        
        query.addWhere("CourseId", courseId);
        query.addWhere("ToolTypeId", collabToolId);
        if(getAvailableOnly)
        	query.addWhere("IsAvailable", Boolean.TRUE);
        // Course-level loads keep only sessions with no group; group sessions are loaded through
        // loadByGroupId.
        query.addNullWhere("GroupId");
		
        List<CollabSession> sessions = super.loadList(query, con);
 		
		return setHasArchives(sessions); 
	}
	
	/**
	 * This method returns a list of collaboration sessions retreived from DB.
	 * 
	 * @param courseId - Course Id of the course into which user has logged in
	 * @param getAvailableOnly - a filter, allowing only those CollabSession objects in which the IsAvailable flag value is true.
	 * @return List<CollabSession> the list of CollabSession objects from DB for the course.
	 * @throws KeyNotFoundException,PersistenceException 
	 * @see blackboard.collab.persist.CollabSessionDbLoader#loadByCourseId(blackboard.persist.Id, boolean)
	 */
	public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly) 
    		throws KeyNotFoundException, PersistenceException {
    	return loadByCourseId(courseId, getAvailableOnly, null);
    }

	/**
	 * This method returns a list of collaboration sessions retreived from DB.
	 * 
	 * @param courseId - Course Id of the course into which user has logged in
	 * @param getAvailableOnly - a filter, allowing only those CollabSession objects in which the IsAvailable flag value is true.
	 * @param con - plain java connection
	 * @return List<CollabSession> the list of CollabSession objects from DB for the course.
	 * @throws KeyNotFoundException,PersistenceException 
	 * @see blackboard.collab.persist.CollabSessionDbLoader#loadByCourseId(blackboard.persist.Id, boolean, java.sql.Connection)
	 */
	public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly, Connection con) 
		throws KeyNotFoundException, PersistenceException {

        // Setting up Query object by linking to DBMap class
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        
        query.addWhere("CourseId", courseId);
        if(getAvailableOnly)
        	query.addWhere("IsAvailable", Boolean.TRUE);
        query.addNullWhere("GroupId");
		
        List<CollabSession> sessions = super.loadList(query, con);

		return setHasArchives(sessions); 
	}
	
	/**
	 * Loads all available and current (present date should be some time between start and end date) collab session by course id.
	 * 
	 * @param courseId
	 * @return List<CollabSession>
	 * @throws KeyNotFoundException,PersistenceException 
	 */
	public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy) 
		throws KeyNotFoundException, PersistenceException {
		return loadAvailableByCourseId(courseId, heavy, null);
	}

	/**
	 * Loads all available and current (present date should be some time between start and end date) collab session by course id.
	 * 
	 * @param courseId
	 * @return List<CollabSession>
	 * @throws KeyNotFoundException,PersistenceException 
	 */
	public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy, Connection con)
  		throws KeyNotFoundException, PersistenceException {
 		SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);

 		// Add where conditions
 		query.addWhere("CourseId", courseId);
 		query.addWhere("IsAvailable", Boolean.TRUE);
 		// DateCheck is the is_date_in_range function mapping from CollabSessionDbMap, which
 		// compares the start and end dates with the current time.
 		query.addWhere("DateCheck", Boolean.TRUE);
 		query.addNullWhere("GroupId");

 		// Run query
        List<CollabSession> sessions = super.loadList(query, con);

        // Determine if session has archived and set value in to CollabSession object
        if (heavy) {
        	// The returned list is the same list, so with heavy false every hasArchives flag stays
        	// at its default and no archive lookups run.
        	setHasArchives(sessions); 
        }
        
        return sessions;
	}
	
	public List<CollabSession> loadAllByCourseId(Id courseId) 
			throws KeyNotFoundException, PersistenceException {
		return loadAllByCourseId(courseId, null);
	}
	
		/**
		 * Loads all collaboration sessions of the course.
		 * 
		 * @param courseId Id
		 * @param con Connection
		 * @throws KeyNotFoundException
		 * @throws PersistenceException
		 * @return a list of collaboration sessions
		 */
	public List<CollabSession> loadAllByCourseId(Id courseId, Connection con) 
			throws KeyNotFoundException, PersistenceException {

        // Setting up Query object by linking to DBMap class
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        // Unlike the other course loads, this one does not filter on GroupId, so group sessions
        // are included.
        query.addWhere("CourseId", courseId);
		
        List<CollabSession> sessions = super.loadList(query, con);

		return setHasArchives(sessions);
	}
	
	public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) 
			throws KeyNotFoundException, PersistenceException {
		return loadByCourseIdAndSearchCriteria(courseId, searchBy, searchPhrase, getAvailableOnly, null);
	}
	

   public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) 
			throws KeyNotFoundException, PersistenceException {

		// The "CourseId" query type makes LoadByQuery add the condition that the group id is null.
		LoadByQuery query = new LoadByQuery(courseId, null, searchBy, searchPhrase, "CourseId", getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);
        
        return setHasArchives(sessions);
	}
	

	public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria(Id courseId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) 
			throws KeyNotFoundException, PersistenceException {
		return loadByCourseIdAndSearchCriteriaAndFilterCriteria(courseId, filterBy, searchBy, searchPhrase, getAvailableOnly, null);
	}
	
   public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria(Id courseId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) 
			throws KeyNotFoundException, PersistenceException
	{
		LoadByQuery query = new LoadByQuery(courseId, filterBy, searchBy, searchPhrase, "CourseId", getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);				
		sessions = setHasArchives(sessions);

		List<CollabSession> newSessions = new ArrayList<CollabSession>();
		
		// The archive filter runs in memory after the query, so it needs the hasArchives flags set
		// on the line above. Every other filter was already applied in SQL, and the list is
		// returned unchanged.
		if (null != filterBy && filterBy.compareTo(FilterCriteria.HAS_ARCHIVES)==0)
		{
			for (int i = 0; i < sessions.size(); i++)
			{
				CollabSession session = (CollabSession) sessions.get(i);
				if (session.getHasArchives()) 
				{
					newSessions.add(session);
				}
			}
		} else {
			newSessions = sessions;
		}
		
		return newSessions;
	}

	public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly) 
		throws KeyNotFoundException, PersistenceException {
		return loadByGroupId(groupId, getAvailableOnly, null);
	}
	

	public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly, Connection con) 
		throws KeyNotFoundException, PersistenceException {

        // Setting up Query object by linking to DBMap class
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        
        query.addWhere("GroupId", groupId);
        if(getAvailableOnly)
      	  query.addWhere("IsAvailable", Boolean.TRUE);
		
        List<CollabSession> sessions = super.loadList(query, con);
        
		return setHasArchives(sessions); 
	}

	public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) 
			throws KeyNotFoundException, PersistenceException {
		return loadByGroupIdAndSearchCriteria(groupId, searchBy, searchPhrase, getAvailableOnly, null);
	}
	
   public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) 
			throws KeyNotFoundException, PersistenceException {

		// The "GroupId" query type skips the group-id-is-null condition, so rows are matched by
		// group id alone.
		LoadByQuery query = new LoadByQuery(groupId, null, searchBy, searchPhrase, "GroupId", getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);
        
        return setHasArchives(sessions);
	}

	public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria(Id groupId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) 
	  throws KeyNotFoundException, PersistenceException { 
		return loadByGroupIdAndSearchCriteriaAndFilterCriteria(groupId, filterBy, searchBy, searchPhrase, getAvailableOnly, null);
	} 
 
	public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria(Id groupId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) 
	  throws KeyNotFoundException, PersistenceException 
	{

		LoadByQuery query = new LoadByQuery(groupId, filterBy, searchBy, searchPhrase, "GroupId", getAvailableOnly);
		
        List<CollabSession> sessions = super.loadList(query, con);
        
		sessions = setHasArchives(sessions);
			
		// Sessions without archives are removed from the loaded list itself instead of being
		// copied into a new list.
		if (null != filterBy && filterBy.compareTo(FilterCriteria.HAS_ARCHIVES)==0)
		{
			for (int i = 0; i < sessions.size(); i++)
			{
				CollabSession session = (CollabSession) sessions.get(i);
				
				if (!session.getHasArchives()) 
				{
					// step back so the element shifted into this slot is checked too
					sessions.remove(i--);
				}
			}
		} 
		
		return sessions;
	} 

	/**
	 * Any PersistenceException is printed and treated as "no archives", so a failed lookup never
	 * makes the load fail. A null result and an empty result both count as false.
	 */
	private boolean hasArchives(Id sessionId) {
		
		try {
			CollabArchiveDescriptorDbLoader archiveLoader = (CollabArchiveDescriptorDbLoader) _pm.getLoader("CollabArchiveDescriptorDbLoader");
			List<CollabArchiveDescriptor> archives = archiveLoader.loadBySessionId(sessionId);

			if(archives == null || archives.isEmpty()) return false;

			return true;
		} catch (PersistenceException pe) {
			pe.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Runs one archive query for each session, so loading n sessions costs n extra queries. The
	 * list is changed in place and returned for chaining.
	 */
	private List<CollabSession> setHasArchives(List<CollabSession> sessions) {
		for (int i = 0; i < sessions.size(); i++)
		{
			CollabSession session = (CollabSession) sessions.get(i);
			session.setHasArchives(hasArchives(session.getId()));
		}
		return sessions;
	}
	
	/**
	 * Builds the search and filter SQL by hand, because SimpleSelectQuery cannot express LIKE,
	 * date bounds or database-specific date functions.
	 */
	public class LoadByQuery extends UnmarshallSelectQuery
	{
		private Id _id = Id.UNSET_ID;
		private FilterCriteria _filterBy;
		private SearchCriteria _searchBy;
		private String _searchPhrase;
		private String _queryType;
		private boolean _getAvailableOnly;
		private boolean bMultibyte = false;
		
		private final String SQL = "SELECT " + CollabSessionDbMap.MAP.getSelectColumnListSql() + " FROM " + CollabSessionDbMap.MAP.getTableName();
		private final String SEARCH_BY_TITLE = " AND title LIKE ?";
		private final String SEARCH_BY_START_DATE = " AND scheduled_start_date >= ?";
		private final String SEARCH_BY_END_DATE = " AND scheduled_end_date >= ?";

		private final String AVAILABLE_FILTER_ORACLE = " AND (scheduled_start_date < sysdate OR scheduled_start_date IS NULL) "
														+ " AND (scheduled_end_date > sysdate OR scheduled_end_date IS NULL)";
		private final String AVAILABLE_FILTER_SQLSERVER = " AND (scheduled_start_date < getdate() OR scheduled_start_date IS NULL) "
														+ " AND (scheduled_end_date > getdate() OR scheduled_end_date IS NULL)";
		private final String FUTURE_AVAILABLE_FILTER_ORACLE = " AND scheduled_start_date > sysdate";
		private final String FUTURE_AVAILABLE_FILTER_SQLSERVER = " AND scheduled_start_date > getdate()";
		private final String AVAILABLE_FILTER_PGSQL = " AND (scheduled_start_date < LOCALTIMESTAMP OR scheduled_start_date IS NULL) "
														+ " AND (scheduled_end_date > LOCALTIMESTAMP OR scheduled_end_date IS NULL)";
		private final String FUTURE_AVAILABLE_FILTER_PGSQL = " AND scheduled_start_date > LOCALTIMESTAMP";
		
		private final String ORDER_BY_TITLE = " ORDER BY title";
		private final String ORDER_BY_START_DATE = " ORDER BY scheduled_start_date";
		private final String ORDER_BY_END_DATE = " ORDER BY scheduled_end_date";

		public LoadByQuery(Id id, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, String queryType, boolean getAvailableOnly)
		{
			_id = id;
			_filterBy = filterBy;
			_searchBy = searchBy;
			_searchPhrase = searchPhrase;
			_queryType = queryType;
			_getAvailableOnly = getAvailableOnly;
            Container container = PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();
            BbDatabase bbDatabase = BbDatabase.getDefaultInstance();
            
            init(bbDatabase, container);
		}

		private String getSql()
		{
			String orderBy = ORDER_BY_START_DATE;
			StringBuffer sql = new StringBuffer();
			sql.append(SQL);
			
			// The key column comes from the mapping named by _queryType, for example "CourseId"
			// resolves to crsmain_pk1. It is always bound as parameter 1.
			String col = CollabSessionDbMap.MAP.getMapping(_queryType).getColumns()[0];
			sql.append(" WHERE " + col + "=?");

			// load only the course session types, unless it's the group load+filter
			if (_queryType.equals( "CourseId" ))
			{
				String groupIdCol = CollabSessionDbMap.MAP.getMapping("GroupId").getColumns()[0];
				sql.append(" AND " + groupIdCol + " IS NULL");
			}
			
			if (_getAvailableOnly)
        	{
        	  String isAvailCol = CollabSessionDbMap.MAP.getMapping("IsAvailable").getColumns()[0];
	          // is_available is compared with the literal 'Y', which assumes the column is stored
	          // as a Y/N character.
	          sql.append(" AND " + isAvailCol + " = 'Y'");
        	}
			
			if(_searchBy != null)
            {
				if(_searchBy.compareTo(SearchCriteria.TITLE) == 0)
				{
					// bMultibyte and the % wrapping are set during SQL building, so
					// prepareStatement must call getSql before it binds parameters. Calling getSql
					// twice would wrap the phrase twice, for example "abc" would become "%%abc%%".
					bMultibyte = true;
					sql.append(SEARCH_BY_TITLE);
					// The phrase is matched as a substring: "abc" becomes "%abc%".
					_searchPhrase = "%" + _searchPhrase + "%";
					orderBy = ORDER_BY_TITLE;
				}
				else if(_searchBy.compareTo(SearchCriteria.START_DATE) == 0)
				{
					sql.append(SEARCH_BY_START_DATE);
					orderBy = ORDER_BY_START_DATE;
				}
				else if(_searchBy.compareTo(SearchCriteria.END_DATE) == 0)
				{
					sql.append(SEARCH_BY_END_DATE);
					orderBy = ORDER_BY_END_DATE;
				}
            }

			if (_filterBy != null)
            {
                if(_filterBy.compareTo(FilterCriteria.AVAILABLE) == 0)
	                {
	                	// Each database compares the dates with its own current time.
	                	if (_bbDatabase.isOracle())
	                	{
	                		sql.append(AVAILABLE_FILTER_ORACLE);
	                	}
	                	else if (_bbDatabase.isSqlServer())
	                	{
	                		sql.append(AVAILABLE_FILTER_SQLSERVER);
	                	}
	                	else
	                	{
	                		sql.append(AVAILABLE_FILTER_PGSQL);
	                	}
						orderBy = ORDER_BY_START_DATE;
	                }
                else if(_filterBy.compareTo(FilterCriteria.FUTURE_AVAILABLE) == 0)
                {
                	if (_bbDatabase.isOracle())
                	{
                		sql.append(FUTURE_AVAILABLE_FILTER_ORACLE);
                	}
                	else if (_bbDatabase.isSqlServer())
                	{
                		sql.append(FUTURE_AVAILABLE_FILTER_SQLSERVER);
                	}
                	else
                	{
                		sql.append(FUTURE_AVAILABLE_FILTER_PGSQL);
                	}
					orderBy = ORDER_BY_START_DATE;
                }
			}
	         
			// Ordering defaults to the start date. The title search replaces it, and the date
			// searches and filters set their own column.
			sql.append(orderBy);

			return sql.toString();
		}

		protected DbUnmarshaller createUnmarshaller()
	    {
	       	DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CollabSessionDbMap.MAP, "");
	       	return um;
	    }
		
        protected Statement prepareStatement(Connection con)
            throws KeyNotFoundException, SQLException
        {
            // Fails with KeyNotFoundException before any SQL runs if the id was never set.
            _id.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(getSql());
            Bb5Util.setId(stmt, 1, _id);
            
           	// When _searchBy is set, parameter 2 is always bound as a string, including for the
           	// start-date and end-date searches, whose SQL compares against a date column.
           	if (_searchBy != null)
        	{
	            if(bMultibyte)
	            	DbUtil.setNString(stmt, 2, _searchPhrase, _bbDatabase.isOracle());
	            else 
	            	DbUtil.setString(stmt, 2, _searchPhrase);
        	}
            
            return stmt;
        }

	}

}
