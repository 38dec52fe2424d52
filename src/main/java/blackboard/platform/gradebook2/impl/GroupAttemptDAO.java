/*
 * Reads, counts, writes and deletes group attempt records for group assignments. It mixes the
 * mapped-object query builders (joins to the group assignment and content maps, criteria on
 * status) with hand-written SQL run through JdbcQueryHelper for counts, view rows, submitter lists
 * and the max-attempt report. Each get() call builds a fresh DAO whose support carries the Grade
 * permission target, and calls share no state. Every raw query's helper is closed in a finally
 * block, so its rows are copied into collections before returning. Two nested value classes carry
 * rows out of the SQL methods, and the id-only equality of one of them drives the per-assignment
 * grouping.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data Access Object for GroupAttempts
 *
 */
public class GroupAttemptDAO
    extends SimpleDAO<GroupAttempt>
{
    private GroupAttemptDAO()
    {
        super(GroupAttempt.class);
        // Every query and persist through this DAO's support is checked against the Grade
        // permission target.
        getDAOSupport().setPermissionTarget("Grade");
    }

    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static GroupAttemptDAO get()
    {
        return new GroupAttemptDAO();
    }

    /**
     * Writes the attempt after deriving its status from the grade text; notesChanged and
     * commentsChanged choose whether instructor notes and user feedback are part of the write.
     */
    public void persistGroupAttempt(final GroupAttempt groupAttempt, final boolean notesChanged, final boolean commentsChanged)
    {
        // The shared map is cloned so that dropping mappings below affects only this one persist,
        // not later users of getDAOSupport().
        final DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
        // With a mapping removed, the DAOSupport built from this map has no column for that field,
        // so the persist leaves it out.
        if(!notesChanged)
        {
            map.removeMapping("instructorNotes");
        }
        if(!commentsChanged)
        {
            map.removeMapping("feedbackToUser");
        }

        // A grade of "-" or "" marks the attempt as ungraded: status NEEDS_GRADING, score 0 and
        // grade cleared to "". Any other text, null included (equals on a literal is false for
        // null), gives COMPLETED and leaves score and grade as they were set.
        final String textInput = groupAttempt.getGrade();
        if("-".equals(textInput) || "".equals(textInput))
        {
            groupAttempt.setStatus(AttemptStatus.NEEDS_GRADING);
            groupAttempt.setScore(0d);
            groupAttempt.setGrade("");
        }
        else
        {
            groupAttempt.setStatus(AttemptStatus.COMPLETED);
        }

        // Feedback is marked public on every save, whatever the two flags say.
        groupAttempt.setPublicFeedbackToUser(true);
        new DAOSupport<GroupAttempt>(map).persist(groupAttempt);
    }

    /**
     * A limit of 0 means no limit and returns false without querying, because && short-circuits.
     * Otherwise the count of all attempts is compared: with a limit of 3, a count of 3 or 4 gives
     * true and 2 gives false.
     */
    public boolean maxAttemptReached(Id groupAssignmentId, int maxAttemptsAllowed)
    {
        if(maxAttemptsAllowed!=0 && getNumberOfAttemptsByGroup(groupAssignmentId)>=maxAttemptsAllowed)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts every group_attempt row of the group assignment whatever its status, so in-progress
     * attempts count toward the limit too. count(1) always yields one row, so next() is called
     * once without checking its result.
     */
    public int getNumberOfAttemptsByGroup(Id groupAssignmentId)
    {
        final JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from group_attempt where course_content_group_pk1 = ?");
        query.setId(1, groupAssignmentId);
        try
        {
            query.executeQuery();
            query.next();
            return query.getInt(1);
        }
        finally
        {
            query.close();
        }
    }

    public List<GroupAttempt> loadByContentAndGroup(Id contentId, Id groupId) throws PersistenceRuntimeException
    {
        // Joins each attempt to its group assignment through groupAssignmentId and filters on that
        // assignment's content and group, giving the attempts one group made on one content item.
        final SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
        q.setSingleObject(true);
        DAOSupport<GroupAssignment> groupAssignDAOSupport = new DAOSupport<GroupAssignment>(GroupAssignment.class);
        SimpleJoinQuery.Join gAssignJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, groupAssignDAOSupport.getMap(), "g", "id", "groupAssignmentId", false);
        gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("contentId", contentId));
        gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("groupId", groupId));

        return getDAOSupport().loadList(q);
    }

    public List<GroupAttempt> loadByContent(Id contentId) throws PersistenceRuntimeException
    {
        // Same join as loadByContentAndGroup but without the group filter, so the attempts of
        // every group on the content item are returned.
        final SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
        q.setSingleObject(true);
        DAOSupport<GroupAssignment> groupAssignDAOSupport = new DAOSupport<GroupAssignment>(GroupAssignment.class);
        SimpleJoinQuery.Join gAssignJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, groupAssignDAOSupport.getMap(), "g", "id", "groupAssignmentId", false);
        gAssignJoin.getCriteria().add(gAssignJoin.getCriteria().equal("contentId", contentId));

        return getDAOSupport().loadList(q);
    }

    public List<GroupAttempt> loadByCourse(Id courseId) throws PersistenceRuntimeException
    {
        final SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
        q.setSingleObject(true);
        DAOSupport<GroupAssignment> groupAssignDAOSupport = new DAOSupport<GroupAssignment>(GroupAssignment.class);
        q.addJoin(SimpleJoinQuery.JoinType.Inner, groupAssignDAOSupport.getMap(), "g", "id", "groupAssignmentId", false);
        // The second join runs from the group assignment's contentId to the content table so the
        // course filter can apply there; both joins are inner, so an attempt drops out if either
        // link finds no row.
        SimpleJoinQuery.Join gContentJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.BASE_MAP, "c", "id", "g", "contentId", false);
        gContentJoin.getCriteria().add(gContentJoin.getCriteria().equal("CourseId", courseId));

        return getDAOSupport().loadList(q);
    }

    /**
     * Finds unsubmitted attempts using a least restrictive definition. Namely,
     * it finds any attempt that is not NEEDS_GRADING or COMPLETED
     *
     * @param groupAssignmentId
     */
    public List<GroupAttempt> loadUnsubmittedAttempts(Id groupAssignmentId)
    {
        // Uses the same criteria as removeUnsubmittedAttempts, so this returns exactly the rows
        // that method would delete.
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        c.add(c.createBuilder().equal("groupAssignmentId", groupAssignmentId));
        Criterion needsGradingOrCompleted =
            c.createBuilder().or(
                    c.createBuilder().equal("status", AttemptStatus.COMPLETED),
                    c.createBuilder().equal("status", AttemptStatus.NEEDS_GRADING));
        c.add(c.createBuilder().not(needsGradingOrCompleted));
        return getDAOSupport().loadList(q);
    }

    /**
     * Removes any group attempt that is not NEEDS_GRADING or COMPLETED
     * @param groupAssignmentId
     */
    public void removeUnsubmittedAttempts(Id groupAssignmentId)
    {
        // Deletes by criteria in one statement; the matching rows are not loaded first.
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        c.add(c.createBuilder().equal("groupAssignmentId", groupAssignmentId));
        Criterion needsGradingOrCompleted =
            c.createBuilder().or(
                    c.createBuilder().equal("status", AttemptStatus.COMPLETED),
                    c.createBuilder().equal("status", AttemptStatus.NEEDS_GRADING));
        c.add(c.createBuilder().not(needsGradingOrCompleted));
        getDAOSupport().delete(q);
    }

    /**
     * Removes every group attempt of the group assignment, whatever its status
     * @param groupAssignmentId
     */
    public void removeAllAttempts(Id groupAssignmentId)
    {
        DeleteQuery q = new DeleteQuery(getDAOSupport().getMap());
        Criteria c = q.getCriteria();
        c.add(c.createBuilder().equal("groupAssignmentId", groupAssignmentId));
        getDAOSupport().delete(q);
    }

    /**
     * Get attempts for an assignment ordered by creation date when orderBy is "date_added",
     * otherwise by attempt date
     *
     * @param groupAssignmentId
     * @param orderBy
     */
    public List<GroupAttempt> getAttemptsOrderedBy(Id groupAssignmentId, String orderBy)
    {
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
        q.addWhere("groupAssignmentId", groupAssignmentId);

        // orderBy must not be null, since equals is called on it; any value other than date_added,
        // unknown ones included, falls back to attemptDate.
        if (orderBy.equals("date_added"))
        {
            q.addOrderBy("creationDate", true);
        }
        else
        {
            q.addOrderBy("attemptDate", true);
        }

        return getDAOSupport().loadList(q);
    }

    @Override
    public GroupAttempt loadById(Id groupAttemptId)
    {
        // Returns null instead of propagating KeyNotFoundException, so callers must check for null
        // rather than catch.
        try
        {
            return super.loadById(groupAttemptId);
        }
        catch(KeyNotFoundException e)
        {
            return null;
        }
    }

    public List<GroupAttemptViewHelper> getGroupAttemptViews(Id groupAssignmentId)
    {
        // Only rows with status '6' or '7' are listed, newest attempt_date first; an assignment
        // with none gives an empty list.
        String querySql =
            "SELECT pk1,attempt_date FROM group_attempt " +
            "            WHERE course_content_group_pk1=? and status IN ('6','7') order by attempt_date DESC ";

        JdbcQueryHelper query = new JdbcQueryHelper(querySql);
        query.setId(1, groupAssignmentId);

        List<GroupAttemptViewHelper> attempts = new ArrayList<GroupAttemptViewHelper>();

        try {
            query.executeQuery();
            while (query.next()) {
                GroupAttemptViewHelper attemptView = new GroupAttemptViewHelper(query.getId(1, AttemptDetail.DATA_TYPE), query.getCalendar(2));
                attempts.add(attemptView);
            }
            return attempts;
        } finally {
            query.close();
        }
    }

    public Collection<GroupAssignmentIdAndName> getGroupAssignmentWithMaxAttemptsReached(Id gradeId, int maxNumberOfAttempts)
    {
        // The subquery picks every group assignment that has at least one attempt tied to the
        // given gradebook grade; the outer query then returns one row per attempt of those
        // assignments, with its status and group name.
        String querySql =
            "select status, group_name, ccg.pk1 " +
            "from group_attempt ga " +
            "join course_content_group ccg on ga.course_content_group_pk1 = ccg.pk1 " +
            "where course_content_group_pk1 in (select ga.course_content_group_pk1 from group_attempt ga" +
            "    left join attempt a on a.group_attempt_pk1 = ga.pk1" +
            "   where a.gradebook_grade_pk1 = ?)";

        JdbcQueryHelper query = new JdbcQueryHelper(querySql);
        query.setId(1, gradeId);

        // Rows are grouped per assignment through GroupAssignmentIdAndName, whose equality looks
        // only at the id.
        Set<GroupAssignmentIdAndName> groupsWithAttemptInProgress = new HashSet<GroupAssignmentIdAndName>();
        Map<GroupAssignmentIdAndName, Integer> numOfAttemptsPerGroup = new HashMap<GroupAssignmentIdAndName, Integer>();
        Collection<GroupAssignmentIdAndName> maxedGroups = new ArrayList<GroupAssignmentIdAndName>();
        try {
            query.executeQuery();
            while (query.next())
            {
                String status = query.getString(1);
                String name = query.getString(2);
                Id groupAssignmentId = query.getId(3, GroupAssignment.DATA_TYPE);

                GroupAssignmentIdAndName ids = new GroupAssignmentIdAndName(groupAssignmentId, name);
                // An assignment with any attempt that is neither NEEDS_GRADING nor COMPLETED
                // counts as in progress and is kept out of the result, however many attempts it
                // has.
                if(!AttemptStatus.NEEDS_GRADING.getDbValue().equals(status)
                   && !AttemptStatus.COMPLETED.getDbValue().equals(status))
                {
                    groupsWithAttemptInProgress.add(ids);
                }

                // Running tally per assignment: the first row stores 1 and each later row adds 1.
                int numOfAttempts = numOfAttemptsPerGroup.get(ids)==null?0:numOfAttemptsPerGroup.get(ids);
                numOfAttempts++;
                numOfAttemptsPerGroup.put(ids, numOfAttempts);
            }

            for(Map.Entry<GroupAssignmentIdAndName, Integer> entry : numOfAttemptsPerGroup.entrySet())
            {
                // Example with maxNumberOfAttempts 2: assignment A with rows COMPLETED and
                // NEEDS_GRADING counts 2 and has nothing in progress, so it is returned;
                // assignment B with COMPLETED plus one other status also counts 2 but is in
                // progress, so it is not. A limit of 0 returns every assignment with nothing in
                // progress. The result follows HashMap iteration order.
                if(entry.getValue()>=maxNumberOfAttempts
                   && !groupsWithAttemptInProgress.contains(entry.getKey()))
                {
                    maxedGroups.add(entry.getKey());
                }
            }
            return maxedGroups;
        } finally {
            query.close();
        }
    }

    public Collection<GroupAttempt.Submitter> getSubmitters(Id groupAttemptId)
    {
        // Walks from each individual attempt of this group attempt back through its gradebook
        // grade and course membership to the user, keeping only attempts with status '6' or '7';
        // override_ind is read as a yes/no flag.
        String querySql =
            "SELECT u.pk1,firstname, lastname, user_id, a.override_ind FROM users u " +
            "JOIN course_users cu ON cu.users_pk1 = u.pk1 " +
            "             JOIN gradebook_grade g ON g.course_users_pk1 = cu.pk1 " +
            "             JOIN attempt a ON a.gradebook_grade_pk1 = g.pk1 " +
            "            WHERE a.group_attempt_pk1=? and a.status IN ('6','7')";

        JdbcQueryHelper query = new JdbcQueryHelper(querySql);
        query.setId(1, groupAttemptId);

        Collection<GroupAttempt.Submitter> submitters = new ArrayList<GroupAttempt.Submitter>();

        try {
            query.executeQuery();
            while (query.next()) {
                GroupAttempt.Submitter submitter = new GroupAttempt.Submitter(query.getId(1, User.DATA_TYPE),
                        query.getString(2), query.getString(3), query.getString(4), query.getYesNo(5));
                submitters.add(submitter);
            }
            return submitters;
        } finally {
            query.close();
        }
    }

    /**
     * Holds an attempt id and its attempt date as built by getGroupAttemptViews; the fields are
     * package-visible and can be changed through the setters.
     */
    public static class GroupAttemptViewHelper
    {
        public GroupAttemptViewHelper(Id id, Calendar attemptDate)
        {
            this.id = id;
            this.attemptDate = attemptDate;
        }
        Id id;
        Calendar attemptDate;

        public Calendar getAttemptDate()
        {
            return attemptDate;
        }

        public void setAttemptDate(Calendar attemptDate)
        {
            this.attemptDate = attemptDate;
        }

        public Id getId()
        {
            return id;
        }

        public void setId(Id id)
        {
            this.id = id;
        }
    }

    /**
     * Equality and hashing use only the id, so two instances with the same id but different names
     * are the same map or set key; this lets getGroupAssignmentWithMaxAttemptsReached merge all
     * rows of one assignment.
     */
    public static class GroupAssignmentIdAndName
    {
        private Id id;
        private String name;
        public GroupAssignmentIdAndName(Id groupAssignementId, String name)
        {
            this.id = groupAssignementId;
            this.name = name;
        }
        public Id getId()
        {
            return id;
        }
        public String getName()
        {
            return name;
        }
        public int hashCode()
        {
            return id.hashCode();
        }
        public boolean equals(Object o)
        {
            if(o!=null && o instanceof GroupAssignmentIdAndName)
            {
                GroupAssignmentIdAndName ids = (GroupAssignmentIdAndName)o;
                return ids.id.equals(id);
            }
            return false;
        }
    }
}
