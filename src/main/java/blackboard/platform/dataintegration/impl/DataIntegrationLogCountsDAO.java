/*
 * Reads and maintains per-integration counts of log messages by level, together with the last
 * entry and last clear times. Reads use a mapped select on the counts row, or the named sum query
 * when totals are wanted. Writes go through named external modification queries, each given a
 * "hasIntegration" variable. When that variable is true, the integration id is bound as "id"; when
 * it is false, no id is bound.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.dataintegration.DataIntegrationLogCounts;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class DataIntegrationLogCountsDAO extends SimpleDAO<DataIntegrationLogCounts>
{

    public DataIntegrationLogCountsDAO()
    {
        super(DataIntegrationLogCounts.class);
    }

    public DataIntegrationLogCounts getCountsByDataIntegrationId(Id dataIntegrationId)
    {
        // A null id returns totals across integrations from getSummedCounts rather than the row
        // whose integration id is null.
        if(dataIntegrationId == null){
            return getSummedCounts();
        }
        else{
            try
            {
                SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dilc");
                query.addWhere("dataIntegrationId", dataIntegrationId);
                DataIntegrationLogCounts counts = getDAOSupport().load(query);
                return counts;
            }
            catch(Exception e)
            {
                // Any failure, including a missing row, is logged and gives null, so callers of
                // this branch must handle null.
                DataIntegrationLogFactory.getSystemInstance().logError("Could not find count table for data integration - " + dataIntegrationId.getExternalString());
                return null;
            }
        }
    }

    private DataIntegrationLogCounts getSummedCounts()
    {
        ExternalQueryFactory eqFact = ExternalQueryFactory.getInstance();
        ExternalSelectQuery query = eqFact.loadSelect("data_integration/sumLogCounts/sumLogCounts.allIntegrations");
        query.setRowHandler(new RowHandler()
            {
                @Override
                public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
                {
                    DataIntegrationLogCounts counts = new DataIntegrationLogCounts();
                    // Each count falls back to 0 through the DbUtil default, and LastEntry falls
                    // back to null.
                    counts.setDebugCount(DbUtil.getInteger(rst, "DebugCount", 0));
                    counts.setInfoCount(DbUtil.getInteger(rst, "InfoCount", 0));
                    counts.setWarningCount(DbUtil.getInteger(rst, "WarnCount", 0));
                    counts.setErrorCount(DbUtil.getInteger(rst, "ErrorCount", 0));
                    counts.setLastEntry(DbUtil.getCalendar(rst, "LastEntry", null));
                    // LastClear is read from the summed row only on SQL Server; Oracle fills it
                    // afterwards through getLastClearAll, and on other databases it stays unset.
                    if(query.getBbDatabase().isSqlServer())
                    {
                        counts.setLastClear(DbUtil.getCalendar(rst, "LastClear", null));
                    }
                    return counts;
                }
            });
        try
        {
            DataIntegrationLogCounts counts = getDAOSupport().load(query);
            if(query.getBbDatabase().isOracle())
            {
                counts = getLastClearAll(counts);
            }

            return counts;
        }
        catch(Exception e)
        {
            // Any failure returns an empty counts object instead of null, unlike the
            // per-integration path.
            return new DataIntegrationLogCounts();
        }
    }
    
    private DataIntegrationLogCounts getLastClearAll(DataIntegrationLogCounts counts)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "dilc");
        // On Oracle, the last clear time for the totals is taken from the counts row whose
        // integration id is null.
        query.addNullWhere("dataIntegrationId");
        try
        {
            DataIntegrationLogCounts nullCounts = getDAOSupport().load(query);
            counts.setLastClear(nullCounts.getLastClear());
            return counts;
        }
        catch(Exception e)
        {
            // If that row cannot be loaded, the summed counts are returned without a last clear
            // time.
            return counts;
        }
    }

    public void updateLogCount(DataIntegrationLogEntry log)
    {
        ExternalQueryFactory eqFact = ExternalQueryFactory.getInstance();
        ExternalModificationQuery updateCount = null;
        // Each of the four levels picks its own named update query; a level outside these cases
        // leaves updateCount null.
        switch(log.getLogLevel())
        {
            case DEBUG:
                updateCount = eqFact.loadModify("data_integration/update_log_counts/update_debug_count");
                break;
            case INFORMATION:
                updateCount = eqFact.loadModify("data_integration/update_log_counts/update_info_count");
                break;
            case WARNING:
                updateCount = eqFact.loadModify("data_integration/update_log_counts/update_warn_count");
                break;
            case ERROR:
                updateCount = eqFact.loadModify("data_integration/update_log_counts/update_error_count");
                break;
        }
        
        // A log entry with an integration id binds that id; otherwise only hasIntegration false is
        // set and the query runs without an id.
        if(log.getDataIntegrationId()!= null){
            updateCount.setVariable("hasIntegration", true);
            updateCount.setValue("id", log.getDataIntegrationId());
        }
        else{
            updateCount.setVariable("hasIntegration", false);
        }
        
        // Each update stamps the current time as the last entry time.
        updateCount.setValue("lastEntry", Calendar.getInstance());
        getDAOSupport().execute(updateCount);
    }
    
    public void clearLogCounts(Id dataIntegrationId)
    {
        // The clear is scoped the same way as updates: with a given integration it binds that id,
        // and with null it sets only hasIntegration false. The current time is then recorded as
        // the last clear time.
        ExternalModificationQuery clearCounts = ExternalQueryFactory.getInstance().loadModify("data_integration/update_log_counts/clear_all");
        if(dataIntegrationId != null)
        {
            clearCounts.setVariable("hasIntegration", true);
            clearCounts.setValue("id", dataIntegrationId);
        }
        else{
            clearCounts.setVariable("hasIntegration", false);
        }
        clearCounts.setValue("lastClear", Calendar.getInstance());
        getDAOSupport().execute(clearCounts);
    }
    
    /**
     * Passes the four per-level amounts to the update_counts query and stamps lastClear with the
     * current time. For example, debug 10, info 0, warn 2 and error 1 are bound as debug, info,
     * warn and error.
     */
    public void subtractCounts(Id dataIntegrationId, int debug, int info, int warn, int error)
    {
        ExternalModificationQuery updateCounts = ExternalQueryFactory.getInstance().loadModify("data_integration/update_log_counts/update_counts");
        
        if(dataIntegrationId != null)
        {
            updateCounts.setVariable("hasIntegration", true);
            updateCounts.setValue("id", dataIntegrationId);
        }
        else
        {
            updateCounts.setVariable("hasIntegration", false);
        }
        
        updateCounts.setValue("debug", debug);
        updateCounts.setValue("info", info);
        updateCounts.setValue("warn", warn);
        updateCounts.setValue("error", error);
        updateCounts.setValue("lastClear", Calendar.getInstance());
        getDAOSupport().execute(updateCounts);
    }
}
