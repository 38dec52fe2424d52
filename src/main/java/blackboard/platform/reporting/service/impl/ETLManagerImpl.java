package blackboard.platform.reporting.service.impl;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.db.BbDatabase;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.registry.SystemRegistryEntryManager;
import blackboard.platform.registry.SystemRegistryEntryManagerFactory;
import blackboard.platform.reporting.ETLStatus;
import blackboard.platform.reporting.service.ETLManager;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Developed to call a stored procedure to start the ETL Jobs 
 *
 */
public class ETLManagerImpl implements ETLManager
{
    // Constants
    private static final String ETL_DATE_FORMAT =                   "yyyy-MM-dd HH:mm:ss";
    private static final String ETL_LAST_UNSUCCESSFUL_RUN_ENDED =   "ETL_last_unsuccessful_run_ended";
    private static final String ETL_LAST_SUCCESSFUL_RUN_ENDED =     "ETL_last_successful_run_ended";
    private static final String ETL_ERROR_MESSAGE =                 "ETL_error_message";
    /**
     * The same formatter writes timestamps in now() and parses them in getRegistryDate, so stored
     * values round-trip. It has seconds precision and no zone, so the default zone is used.
     */
    private static final SimpleDateFormat _sdf = new SimpleDateFormat(ETL_DATE_FORMAT);
    private static final String SYSTEM_REPORT_VIEW = "system.report.VIEW";
    
    /**
     * Private query class, used to issue the store procedure call.
     *
     */
	private class ETLRefreshDataQuery extends StoredProcedureQuery
	{
	    /**
	     * Output parameter name. The procedure reports through it whether it obtained the overall
	     * ETL lock.
	     */
	    private static final String ETL_OVERALL_LOCK_SEIZED = "etl_overall_lock_seized";
	    private int _etlOverallLockSeized;
		public ETLRefreshDataQuery(String sprocName) 
		{
			super(sprocName);
    	    addOutputParameter(ETL_OVERALL_LOCK_SEIZED);
		}

		@Override
		protected void marshallParams(CallableStatement stmt) throws SQLException 
		{
            // The single argument is output-only and read back as an integer in processResults.
            stmt.registerOutParameter(getColumnPosition(ETL_OVERALL_LOCK_SEIZED), Types.INTEGER);
		}

        @Override
        public void processResults(CallableStatement stmt) throws SQLException
        {
            // store the parameters
            _etlOverallLockSeized =  stmt.getInt(getColumnPosition(ETL_OVERALL_LOCK_SEIZED));
        }


        @Override
			public boolean getUseResultSet() 
			{
				// The procedure returns nothing but the out parameter, so no result set is read.
				return false;
			}
		
		/**
		 * just marshall up the results to the caller.
		 * 
		 * @return 1 if the lock is seized, 0 otherwise - return as a boolean 
		 */
		public boolean getOverallLockSeized()
		{
			// Any non-zero value counts as seized, not only 1.
			if (_etlOverallLockSeized == 0)
				return false;
			else
				return true;
		}

	}
	/**
	 * @see blackboard.platform.reporting.service.ETLManager#run()
	 * 
	 * Returns whether the run was kicked off (it might not be
	 * if a run is in progress already).
	 */
	public boolean run() 
	{
	    // Check the "User can view reports" entitlement.
	    if (!SecurityUtil.userHasEntitlement(SYSTEM_REPORT_VIEW))
	    {
	        // The entitlement is checked before anything touches the database.
	        throw new SecurityException("User does not have the " + SYSTEM_REPORT_VIEW + " entitlement");
	    }

	    // Compute the procedure name, taking into account that sqlserver needs a dbo qualifier.
	    StringBuilder sprocName = new StringBuilder();
	    // Builds "<stats schema>.etl_refreshdata", or "<stats schema>.dbo.etl_refreshdata" on SQL
	    // Server.
	    sprocName.append(BbDatabase.getDefaultInstance().getSchema().getStatsSchemaName());
	    if(BbDatabase.getDefaultInstance().isSqlServer())
	    {
	    	sprocName.append(".dbo");
 	    }
	    sprocName.append(".etl_refreshdata");
	    ETLRefreshDataQuery q = new ETLRefreshDataQuery(sprocName.toString());
	    try 
	    {
	    	q.run();
		} 
	    catch (PersistenceException e) 
		{
			LogServiceFactory.getInstance().logError("Error while executing ETL_REFRESHDATA procedure", e);
            // The failure is recorded in the registry before rethrowing, so getStatus reflects it
            // even though the caller sees an exception.
            logError(e.getFullMessageTrace());
            throw new RuntimeException(e);
		}
	    
        // A run that could not get the lock writes no registry entries. The previous status stays
        // as it was.
        if(q.getOverallLockSeized() == true)
        {
            logSuccess();
        }

	    // false means the procedure ran but another run held the lock.
	    return q.getOverallLockSeized();
	}
	
	/**
	 * If the ETL run was successful, set the relevant system registry entries.
	 */
	private void logSuccess()
	{
        SystemRegistryUtil.setString(ETL_LAST_SUCCESSFUL_RUN_ENDED, now());
        //
        // Clear out the other run data.
        SystemRegistryUtil.setString(ETL_LAST_UNSUCCESSFUL_RUN_ENDED, null);
        // Success clears the failure time and message. A failure, by contrast, leaves the last
        // success time in place, so getStatus can show both.
        setLongString(ETL_ERROR_MESSAGE, null);
	}
	/**
	 * If the ETL run failed, set the relevant system registry entries.
	 * @param errMsg the error message text
	 */
	private void logError(String errMsg)
	{
        setLongString(ETL_ERROR_MESSAGE, errMsg);
        SystemRegistryUtil.setString(ETL_LAST_UNSUCCESSFUL_RUN_ENDED, now());
	}
	
	/**
	 * Utility method to set a long string value.
	 * @param key			the registry key
	 * @param value		 	the new value
	 */
    private void setLongString(String key, String value)
    {
        SystemRegistryEntryManager srMgr = SystemRegistryEntryManagerFactory.getInstance();
        SystemRegistryEntry registryEntry;
        try
        {
            // The registry entry must already exist. A missing key is logged and rethrown
            // unchecked.
            registryEntry = srMgr.getByKey(key);
        }
        catch (KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("ETL Registry key not found:" + key, e);
            throw new RuntimeException(e);
        }
        // The long value holds the error text, which can be a full message trace.
        registryEntry.setLongValue(value);
        srMgr.update(registryEntry);        
    }

    /**
     * Return the current date/time as a string.
     * 
     * @return formatted now, as a string
     */
	private static String now()
	{
        Calendar cal = Calendar.getInstance();
        synchronized (_sdf)
        {
            return _sdf.format(cal.getTime());
        }
	}
	/**
	 * @see blackboard.platform.reporting.service.ETLManager#getStatus()
	 */
	public ETLStatus getStatus() 
	{
		ETLStatus status = new ETLStatus();
		status.setLastSuccessfulRuntime(getRegistryDate(ETL_LAST_SUCCESSFUL_RUN_ENDED));
		status.setLastUnsuccessfulRuntime(getRegistryDate(ETL_LAST_UNSUCCESSFUL_RUN_ENDED));
		status.setErrorMsg(getLongRegistryValue(ETL_ERROR_MESSAGE));
		return status;
	}

	/**
	 * Return a date from a registry entry.
	 * 
	 * @param key		registry key
	 * @return			the parsed date, or null if the entry is empty
	 */
	private Date getRegistryDate(String key)
	{
		Date date;
		// A missing entry and an empty entry both mean "never happened" and give null.
		String strDate = SystemRegistryUtil.getRawString(key, null);
		if(StringUtil.isEmpty(strDate))
		{
			return null;
		}
		try 
		{
			synchronized (_sdf)
			{
				date = _sdf.parse(strDate);
			}
		}
		catch (ParseException e){
			// A value not in yyyy-MM-dd HH:mm:ss form fails the status call instead of being
			// ignored.
			throw new RuntimeException("Error parsing ETL Status fields from system_registry for key " + key, e);
		}
		return date;
	}

	
    /**
     * A utility method to get the "long string" value from the registry.
     * @param key                the registry key
     * @return                    the string value 
     */
    private String getLongRegistryValue(String key)
	{
        SystemRegistryEntryManager srMgr = SystemRegistryEntryManagerFactory.getInstance();
        try
        {
            SystemRegistryEntry registryEntry = srMgr.getByKey(key);
            String result = registryEntry.getLongValue();
            return result;
        }
        catch (KeyNotFoundException e)
        {
            LogServiceFactory.getInstance().logError("ETL Registry key not found:" + key, e);
            throw new RuntimeException(e);
        }
	}
    
}
