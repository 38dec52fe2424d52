/*
 * Coordinates data integration log storage through three DAOs created once in the constructor: one
 * for log entries, one for per-integration level counts, and one for a single last-indexed marker.
 * Saving an entry writes it and then bumps its count. Purging removes entries per level and
 * subtracts the removed numbers from the counts, so entries and counts move together. Most methods
 * only delegate. cleanLogEntries walks every integration, then the entries with no integration,
 * then the search index.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationLogCounts;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogLastIndexed;
import blackboard.platform.dataintegration.DataIntegrationLogManager;
import blackboard.platform.dataintegration.DataIntegrationManager;
import blackboard.platform.dataintegration.DataIntegrationManagerFactory;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.List;

public class DataIntegrationLogManagerImpl implements DataIntegrationLogManager
{
	/**
	 * Protected, unlike the other two DAOs; cleanLogEntries also reads its _skipIndexUpdate flag
	 * to decide whether the search index is touched.
	 */
	protected DataIntegrationLogDAO _dilDAO;
	private DataIntegrationLogCountsDAO _dilcDAO;
	private DataIntegrationLogLastIndexedDAO _diliDAO;
	
	/**
	 * Default constructor
	 */
	public DataIntegrationLogManagerImpl()
	{
		_dilDAO = new DataIntegrationLogDAO();
		_dilcDAO = new DataIntegrationLogCountsDAO();
		_diliDAO = new DataIntegrationLogLastIndexedDAO();
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#loadByDataIntegrationId(blackboard.persist.Id)
	 */
	public List<DataIntegrationLogEntry> loadByDataIntegrationId(Id dataIntegrationId)
	{
		return _dilDAO.loadByDataIntegration(dataIntegrationId); 
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#saveDataIntegrationLog(blackboard.platform.dataintegration.DataIntegrationLogEntry)
	 */
	public void saveDataIntegrationLog(DataIntegrationLogEntry log) 
	{
		// The count update runs only after persist returns, so a write that throws does not raise
		// the counts.
		_dilDAO.persist(log);
		_dilcDAO.updateLogCount(log);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#clearDataIntegrationCounts(blackboard.persist.Id)
	 */
	public void clearDataIntegrationCounts(Id dataIntegrationId)
	{
		_dilcDAO.clearLogCounts(dataIntegrationId);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#deleteByDataIntegrationId(blackboard.persist.Id)
	 */
	public void deleteByDataIntegrationId(Id dataIntegrationId)
	{
		_dilDAO.deleteByDataIntegration(dataIntegrationId);
	}

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#search(java.lang.String, blackboard.persist.Id, blackboard.platform.dataintegration.LogLevel, java.util.Calendar, java.util.Calendar, boolean, java.lang.String, blackboard.persist.Id)
	 */
	public List<DataIntegrationLogEntry> search(String query, Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to, boolean exact, String dataSetUid, Id lastPk)
	{
		// The DAO takes dataSetUid before exact, the reverse of this method's parameter order.
		return _dilDAO.search(query, dataIntegrationId, 
		                      logLevel, from, to, dataSetUid, exact, lastPk);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#searchCount(java.lang.String, blackboard.persist.Id, blackboard.platform.dataintegration.LogLevel, java.util.Calendar, java.util.Calendar, java.lang.String, boolean)
	 */
	public int searchCount(String query, Id dataIntegrationId, LogLevel logLevel, Calendar from, Calendar to, String dataSetUid, boolean exact)
	{
		return _dilDAO.searchCount(query, dataIntegrationId, 
		                           logLevel, from, to, dataSetUid, exact);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#getLogCountsByDataIntegrationId(blackboard.persist.Id)
	 */
	public DataIntegrationLogCounts getLogCountsByDataIntegrationId(Id dataIntegrationId) throws Exception
	{
		return _dilcDAO.getCountsByDataIntegrationId(dataIntegrationId);
	}
	
	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#clearAndPurge(blackboard.persist.Id)
	 */
	@Override
	public void clearAndPurge(Id dataIntegrationId) 
	{
		// Counts are reset rather than recomputed, because the next step deletes every entry for
		// the same integration id.
		clearDataIntegrationCounts(dataIntegrationId);
		deleteByDataIntegrationId(dataIntegrationId);
	}

	/**
	 * @see blackboard.platform.dataintegration.DataIntegrationLogManager#cleanLogEntries(int)
	 */
	@Override
	public void cleanLogEntries(int purgeLength) 
	{
		// Each counter holds the rows removed for one level in the current pass; it is
		// overwritten, not summed, on each iteration.
		int debugCount = 0;
		int infoCount = 0;
		int warnCount = 0;
		int errorCount = 0;

		// for each DataIntegration: count and purge all DEBUG, INFO, WARN and ERROR records older than the 
		// threshold, updating the "counts" for each DI accordingly
		DataIntegrationManager dataIntegrationManager = DataIntegrationManagerFactory.getInstance();
		List<DataIntegration> dis = dataIntegrationManager.loadAllDataIntegrations();
		
		for(DataIntegration di : dis)
		{
			// cleanEntries returns how many rows of that level it removed, and the four results
			// feed subtractCounts. Example: removing 3 DEBUG and 1 ERROR rows lowers that
			// integration's DEBUG count by 3 and its ERROR count by 1.
			debugCount = _dilDAO.cleanEntries(purgeLength, di.getId(), LogLevel.DEBUG);
			infoCount = _dilDAO.cleanEntries(purgeLength, di.getId(), LogLevel.INFORMATION);
			warnCount = _dilDAO.cleanEntries(purgeLength, di.getId(), LogLevel.WARNING);
			errorCount = _dilDAO.cleanEntries(purgeLength, di.getId(), LogLevel.ERROR);

			_dilcDAO.subtractCounts(di.getId(), debugCount, infoCount, warnCount, errorCount);
		}
		
		// for entries without a DataIntegration: do the same
		debugCount = _dilDAO.cleanEntries(purgeLength, null, LogLevel.DEBUG);
		infoCount = _dilDAO.cleanEntries(purgeLength, null, LogLevel.INFORMATION);
		warnCount = _dilDAO.cleanEntries(purgeLength, null, LogLevel.WARNING);
		errorCount = _dilDAO.cleanEntries(purgeLength, null, LogLevel.ERROR);
		
		_dilcDAO.subtractCounts(null, debugCount, infoCount, warnCount, errorCount);

		// clean up the search index if necessary ...
		if (!_dilDAO._skipIndexUpdate)
		{
			try
			{
				// A failure here is logged and swallowed, so the entry purge and count updates
				// above still stand.
				_dilDAO.cleanIndex(purgeLength);
			}
			catch (Exception e)
			{
				LogServiceFactory.getInstance().logError("The data integration log entry index could not be cleaned.", e);
			}
		}
		
	}
	
	@Override
  public void saveDataIntegrationLogLastIndex(DataIntegrationLogLastIndexed logLastIndex)
  {
    _diliDAO.persist(logLastIndex);
  }
  
	@Override
  public void deleteLogLastIndexedById(Id id)
  {
    _diliDAO.deleteById(id);
  }
  
	@Override
  public DataIntegrationLogLastIndexed loadLastIndexedPk1()
  {
    // A missing row is reported to the caller as null; any other failure is thrown.
    DataIntegrationLogLastIndexed lastIndexed = null;
    try
    {
      lastIndexed = _diliDAO.loadLastIndexedPk1();
    }
    catch(KeyNotFoundException ex)
    {
      lastIndexed = null;
    }
    catch(Exception ex)
    {
      // Other checked failures are wrapped because this method declares no checked exceptions.
      throw new RuntimeException(ex);
    }

    return lastIndexed;
  }
	
	@Override
	public List<DataIntegrationLogEntry> loadAfterLastIndexed(Id logPk1, Calendar lastIndexDate) 
	{
		return _dilDAO.loadAfterLastIndexed(logPk1, lastIndexDate);
	}
}
