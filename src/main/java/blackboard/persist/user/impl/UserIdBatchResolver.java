/*
 * Maps a batch of entity ids (group memberships, gradebook grades or attempts) to the id of the
 * user who owns each one, using a single query. Each public loader supplies a QueryPrepare that
 * joins the user table, through course membership, to the entity table under the ext alias.
 * loadByEntityIds then adds an IN filter on the ext ids, runs the query through the internal user
 * DAO and collects ext id to user id pairs into a map. Ids with no matching row are absent from
 * the result.
 */
package blackboard.persist.user.impl;

import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.query.Criteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Batch-loading Id resolver for AbstractId objects to a User Id.
 *
 */
public class UserIdBatchResolver {

    /**
     * Every preparer must give the entity table this alias, because loadByEntityIds filters on its
     * id and reads each key from the ext__pk1 column.
     */
    private static final String EXT_ALIAS = "ext";
    private static final String COURSE_MEMBERSHIP_ALIAS = "crm";
    /**
     * Matches the base alias set in loadByEntityIds, so criteria that preparers add on this alias
     * apply to the user table.
     */
    private static final String USER_ALIAS = "usr";
    private UserInternalDAO _dao;

    public UserIdBatchResolver() {
        _dao = new UserInternalDAO();
    }

    /**
     * Joins user to course membership on UserId, then group membership on its courseMembershipId,
     * so each key is a group membership id.
     */
    public Map<Id, Id> loadByGroupMembership(List<Id> groupMembershipIds) {
        return loadByEntityIds(groupMembershipIds, new QueryPrepare() {
            @Override
            public void prepare(SimpleJoinQuery joinQuery) {
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, COURSE_MEMBERSHIP_ALIAS, "UserId", "id", false);
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner,
                        new FilteredDbObjectMap(AnnotationMappingFactory.getMap(GroupMembership.class), new String[]{"courseMembershipId", "id"}),
                        EXT_ALIAS, "courseMembershipId", COURSE_MEMBERSHIP_ALIAS, "id", true);
            }
        });
    }

    public Map<Id, Id> loadByAttempt(List<Id> attemptIds) {
        return loadByAttempt(attemptIds, false);
    }
    /**
     * The join chain runs user, course membership, grade detail on courseUserId, then attempt
     * detail on gradeId, so each attempt resolves to the user behind its course member. Only rows
     * whose membership and user both have RowStatus 0 count. With excludeUnavailableUsers set,
     * both must also be available, so an attempt by an unavailable user drops out of the map.
     */
    public Map<Id, Id> loadByAttempt(List<Id> attemptIds, final boolean excludeUnavailableUsers) {

        final String aliasGradeDetail = "gdd";
        final String fieldGradeId = "gradeId";

        return loadByEntityIds(attemptIds, new QueryPrepare() {
            @Override
            public void prepare(SimpleJoinQuery joinQuery) {
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, COURSE_MEMBERSHIP_ALIAS, "UserId", "id", false);
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(GradeDetail.class), aliasGradeDetail, "courseUserId", COURSE_MEMBERSHIP_ALIAS, "id", false);
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner,
                        new FilteredDbObjectMap(AnnotationMappingFactory.getMap(AttemptDetail.class), new String[]{"id", fieldGradeId}),
                        EXT_ALIAS, "gradeId", aliasGradeDetail, "id", true);
                //Filter rowsatus for DAO reads
                Criteria c = joinQuery.getCriteria();
                c.add(c.createBuilder(COURSE_MEMBERSHIP_ALIAS).equal("RowStatus", 0));
                c.add(c.createBuilder(USER_ALIAS).equal("RowStatus", 0));
                if (excludeUnavailableUsers) {
                    c.add(c.createBuilder(COURSE_MEMBERSHIP_ALIAS).equal("IsAvailable", true));
                    c.add(c.createBuilder(USER_ALIAS).equal("IsAvailable", true));
                }
            }
        });
    }

    /**
     * Grade details join course membership directly on courseUserId, so here the ext alias is the
     * grade itself.
     */
    public Map<Id, Id> loadByGradebookGrade(List<Id> gradeIds) {
        return loadByEntityIds(gradeIds, new QueryPrepare() {
            @Override
            public void prepare(SimpleJoinQuery joinQuery) {
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, COURSE_MEMBERSHIP_ALIAS, "UserId", "id", false);
                joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner,
                        new FilteredDbObjectMap(AnnotationMappingFactory.getMap(GradeDetail.class), new String[]{"id", "courseUserId"}),
                        EXT_ALIAS, "courseUserId", COURSE_MEMBERSHIP_ALIAS, "id", true);
            }
        });
    }

    /**
     * Every id must share the data type of the first, since all keys are rebuilt with that type,
     * and the preparer must join the entity table as ext. An empty list returns an immutable empty
     * map without running a query.
     */
    public Map<Id, Id> loadByEntityIds(List<Id> ids, QueryPrepare preparer) {

        if (ids.size() == 0) {
            return Collections.emptyMap();
        }
        final String userAlias = "usr";
        final DataType keyIdDataType = ids.get(0).getDataType();
        final SimpleJoinQuery selectQuery = new SimpleJoinQuery(_dao.getDAOSupport().getMap(), userAlias);

        final Map<Id, Id> results = new HashMap<Id, Id>();

        preparer.prepare(selectQuery);

        selectQuery.setRowHandler(new RowHandler() {
            @Override
            public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
                // Keys are rebuilt from result rows, not taken from the input list, so duplicate
                // input ids yield one entry. If a join matches several users for one entity, the
                // last row read wins.
                results.put(
                    Id.generateId(keyIdDataType, rst.getLong(EXT_ALIAS + "__pk1")),
                    Id.generateId(User.DATA_TYPE, rst.getLong(userAlias + "__pk1")));
                return null;
            }
        });
        //Restrict the query to the requested entity ids
        Criteria c = selectQuery.getCriteria();
        // The cast passes the array as the varargs list itself, giving one element per id rather
        // than a single array argument.
        c.add(c.createBuilder(EXT_ALIAS).in("id", (Object[]) ids.toArray(new Id[0])));
        _dao.getDAOSupport().execute(selectQuery);
        return results;
    }

    private interface QueryPrepare {
        void prepare(SimpleJoinQuery joinQuery);
    }


    /**
     * The user map is built from only the id field, and the row handler reads only usr__pk1 from
     * the user table.
     */
    private static class UserInternalDAO extends SimpleDAO<User> {

        public UserInternalDAO() {
            super(new FilteredDbObjectMap(UserDbMap.MAP, new String[]{"id"}));
        }

        @Override
        public DAOSupport<User> getDAOSupport() {
            return super.getDAOSupport();
        }

    }

}
