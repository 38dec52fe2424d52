package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.GroupAttemptLog;
import blackboard.platform.query.Criteria;

import java.util.List;

/**
 * DAO for group attempt log entries, built on SimpleDAO with the "Grade" argument as it stands.
 */
public class GroupAttemptLogDAO extends SimpleDAO<GroupAttemptLog>
{               
    public GroupAttemptLogDAO()
    {
        super(GroupAttemptLog.class, "Grade");
    }

    /**
     * Each call returns a new instance; nothing is shared between callers.
     */
    public static GroupAttemptLogDAO get()
    {
        return new GroupAttemptLogDAO();
    }

    
    @Override
    /**
     * Load a single attempt log - returns null if group attempt log id doesn't exist
     * 
     * @param groupAttemptLogId
     * @return
     */
    public GroupAttemptLog loadById(Id groupAttemptLogId)
    {
        // Only a missing key turns into null; other persistence errors still propagate.
        try
        {    
            return super.loadById(groupAttemptLogId);
        }
        catch (KeyNotFoundException kne)
        {
            return null;
        }
    }

    /**
     * Loads the entries in the log table for a group attempt, ordered by last accessed date
     * @param groupAttemptId
     * @return
     */
    public List<GroupAttemptLog> loadByGroupAttemptId(Id groupAttemptId)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        q.addWhere("groupAttemptId", groupAttemptId);
        // The order of the returned list depends on this clause, so callers that take the first
        // entry rely on it.
        q.addOrderBy("lastAccessedDate", false);
        return getDAOSupport().loadList(q);        
    }
    
    /**
     * Deletes all log entries of a group attempt.
     * 
     * @param groupAttemptId
     */
    public void deleteByGroupAttemptId(Id groupAttemptId)
    {
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        c.add(c.createBuilder().equal("groupAttemptId", groupAttemptId));
        getDAOSupport().delete(q);
    }
    
    /**
     * Deletes the log entries of a user for a group attempt.
     * @param groupAttemptId
     * @param userId
     */
    public void deleteByUserAttempt(Id groupAttemptId, Id userId)
    {
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        c.add(c.createBuilder().equal("groupAttemptId", groupAttemptId));
        c.add(c.createBuilder().equal("userId", userId));
        // Both criteria apply together, so only that user's entries for that group attempt are
        // removed.
        getDAOSupport().delete(q);
    }
    
    /**
     * Delete expired entries in the log table
     * @throws PersistenceRuntimeException 
     */
    public void deleteExpiredActivities() throws PersistenceRuntimeException
    {
        // The expiry rule lives entirely in the named database-specific query; this method adds no
        // conditions of its own.
        ExternalModificationQuery deleteExpiredQuery = ExternalQueryFactory.getInstance().loadModify("gradebook2/groupattemptlog_db_specific/delete.expired.entries");
        getDAOSupport().execute(deleteExpiredQuery);         
    }

    /**
     * Return the latest non-expired GroupAttemptLog for 
     * this user and group attempt. Null if none found.
     * 
     * @param userId
     * @param groupAttemptId
     * @return
     */
    public GroupAttemptLog getLatestActivity(Id userId, Id groupAttemptId)
    {
        // The named query decides what counts as expired and which row comes first.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/groupattemptlog_db_specific/retrieve.latest.non.expired.access.activity");
        query.addMap(getDAOSupport().getMap());
        query.setValue("currentUser", userId);
        query.setValue("currentGroupAttempt", groupAttemptId);
        List<GroupAttemptLog> activities = getDAOSupport().loadList(query);
        // A null or empty result both give null. Otherwise the first row is taken, so the query's
        // ordering decides which entry is "latest".
        if(activities == null || activities.size() == 0)
            return null;
        return activities.get(0);
    }
}
