/*
 * Stores and deletes course-membership rule status records through the status object map. Each
 * overload without a Connection passes null to its Connection counterpart. init runs the base
 * initialisation before it registers permissions under the "CourseMembershipRuleStatus" key, so
 * permissions are set up only after the persistence manager and version are in place.
 */
package blackboard.ls.ews.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.impl.CourseMembershipRuleStatusDbObjectMap;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class CourseMembershipRuleStatusDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements CourseMembershipRuleStatusDbPersister {
    public CourseMembershipRuleStatusDbPersisterImpl() {
        super(false);
    }

    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion) {
        super.init(pm, appVersion);
        initPermissions("CourseMembershipRuleStatus");
    }

    public void persist(CourseMembershipRuleStatus CourseMembershipRuleStatus) throws ValidationException, PersistenceException {

        persist(CourseMembershipRuleStatus, null);
    }

    public void persist(CourseMembershipRuleStatus CourseMembershipRuleStatus, Connection con) throws ValidationException, PersistenceException {

        // The mapping between object fields and columns comes entirely from the shared status
        // object map.
        super.doPersist(CourseMembershipRuleStatusDbObjectMap.MAP, CourseMembershipRuleStatus, con);
    }

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

        deleteById(id, null);
    }

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {

        // Deletes the row whose mapped id property equals the argument.
        DeleteByIdQuery query = new DeleteByIdQuery(CourseMembershipRuleStatusDbObjectMap.MAP, "id", id);
        super.runQuery(query, con);
    }
}
