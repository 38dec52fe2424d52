/*
 * Stores and deletes notification log records through the log object map. Overloads without a
 * Connection pass null to their Connection counterpart. init finishes the base initialisation
 * before it registers permissions under the "NotificationLog" key.
 */
package blackboard.ls.ews.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.impl.NotificationLogDbObjectMap;
import blackboard.ls.ews.service.NotificationLogDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class NotificationLogDbPersisterImpl extends NewBaseDbPersister<NotificationLog> implements NotificationLogDbPersister {
    public NotificationLogDbPersisterImpl() {
        super(false);
    }

    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion) {
        super.init(pm, appVersion);
        initPermissions("NotificationLog");
    }

    public void persist(NotificationLog NotificationLog) throws ValidationException, PersistenceException {
        persist(NotificationLog, null);
    }

    public void persist(NotificationLog NotificationLog, Connection con) throws ValidationException, PersistenceException {
        // Field-to-column mapping comes entirely from the log object map.
        super.doPersist(NotificationLogDbObjectMap.MAP, NotificationLog, con);
    }

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id, null);
    }

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // Deletes the row whose mapped id property matches.
        DeleteByIdQuery query = new DeleteByIdQuery(NotificationLogDbObjectMap.MAP, "id", id);
        super.runQuery(query, con);
    }
}
