/*
 * Keeps gradebook attendance in line with discussion board groups. When a group's members are
 * updated, it loads the gradable item ids linked to that group through a named external query,
 * then asks the gradebook manager to sync attendance for each item against the group. Removing all
 * members triggers nothing.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipListener;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DiscussionBoardGroupMembershipListener implements GroupMembershipListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAllMembersRemoved(Id groupId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMembersUpdated(Id groupId) {
        Collection<Id> gradableItemIds = getGradableItemsForGroup(groupId);
        GradebookManager gbMgr = GradebookManagerFactory.getInstance();

        // With no linked items the list is empty and no sync call is made.
        for (Id gradableItemId : gradableItemIds) {
            gbMgr.syncAttendanceWithGroup(gradableItemId, groupId);
        }
    }

    private Collection<Id> getGradableItemsForGroup(Id groupId) {
        assert (null != groupId);

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/forum/loadLinkRefIdsForGroup");
        query.setValue("group_pk1", groupId);

        final List<Id> gradableItemIds = new ArrayList<Id>();
        // Each row's first column is read as a GradableItem id and added to the captured list; the
        // method returns that list, not what the handler returns.
        query.setResultHandler(new ResultHandler() {

            @Override
            public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
                JdbcQueryHelper resultSetHelper = new JdbcQueryHelper(rst);

                while (rst.next()) {
                    gradableItemIds.add(resultSetHelper.getId(1, GradableItem.DATA_TYPE));
                }

                return Collections.EMPTY_LIST;
            }
        });

		// Unchecked exceptions from the query pass through unchanged; checked ones are wrapped in
		// a RuntimeException whose message names the group id.
		try{
		    query.run();
		    
		    return gradableItemIds;
		} catch (RuntimeException re) {
			throw re;
		} catch(Exception e) {
		    throw new RuntimeException("could not synchronize group enrollment for discussion board, group ID:" + groupId.toString(), e);
		}
    }
}
