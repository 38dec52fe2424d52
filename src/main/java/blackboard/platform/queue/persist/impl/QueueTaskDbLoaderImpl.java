/*
 * Builds select queries over the queued_tasks mapping in QueueTaskDbMap and hands them to the base
 * loader. The id lookup goes through loadObject and the multi-row lookups through loadList. Each
 * overload without a Connection passes null to its Connection counterpart, so each query is built
 * in one place.
 */
package blackboard.platform.queue.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;

import java.sql.Connection;
import java.util.List;

public class QueueTaskDbLoaderImpl extends NewBaseDbLoader<QueueTask> implements QueueTaskDbLoader {

    @Override
    public final QueueTask loadById(Id id) throws KeyNotFoundException, PersistenceException {
        // The cast selects the Connection overload; both loadById methods are final here, unlike
        // the list loaders.
        return loadById(id, (Connection)null);
    }

    @Override
    public final QueueTask loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
        // Filters on the mapping named id, which QueueTaskDbMap binds to the pk1 column.
        query.addWhere("id", id);
        return super.loadObject(query, con);
    }

    @Override
    public List<QueueTask> loadAll() throws KeyNotFoundException, PersistenceException {
        return loadAll((Connection) null);
    }

    @Override
    public List<QueueTask> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
        // Orders by the createdDate mapping, which reads the dtcreated column.
        query.addOrderBy("createdDate", true);
        return super.loadList(query, con);
    }

    @Override
    public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status) throws KeyNotFoundException, PersistenceException {
        return loadByEntryNodeAndStatus(strNodeName, status, (Connection)null);
    }

    @Override
    public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(QueueTaskDbMap.MAP);
        // EntryNode and Status are mapping names from QueueTaskDbMap, not column names, so
        // renaming either mapping there breaks this filter.
        query.addWhere("EntryNode", strNodeName);
        query.addWhere("Status", status);
        query.addOrderBy("createdDate", true);

        return super.loadList(query, con);
    }
}
