/*
 * Keeps one row per course user and blog entry that records when that user last saw the entry and
 * when they last saw its comments. Each update method first runs a plain SQL UPDATE on the
 * matching row and creates the row through the inherited persist only when no row was changed. The
 * load query joins status rows to blog entries so a whole blog can be read for one course user.
 * The bulk insert stamps every entry in a blog as seen for every user in a course at once.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.blog.BlogEntryUserStatus;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.List;

public final class BlogEntryUserStatusDAO
    extends SimpleDAO<BlogEntryUserStatus>
{
    /**
     * Oracle form of the bulk insert; it fills pk1 from the sequence, while the SQL Server form
     * below leaves pk1 out of the column list. The four placeholders are, in order, the entry
     * date, the comment date, the blog pk1 and the course pk1.
     */
    private static final String oracleAllInsert =
        "INSERT INTO blog_entry_user_status ( pk1, blog_entry_pk1, " +
        "course_users_pk1, entry_last_seen_date, comment_last_seen_date) " +
        "( select blog_entry_user_status_seq.nextval, be.pk1, cu.pk1, ?, ? " +
        "from blog_entry be, course_users cu where be.blog_pk1=? and " +
        "cu.crsmain_pk1=? )";

    private static final String sqlServerAllInsert =
        "INSERT INTO blog_entry_user_status (blog_entry_pk1, " +
        "course_users_pk1, entry_last_seen_date, comment_last_seen_date) " +
        "( select be.pk1, cu.pk1, ?, ? " +
        "from blog_entry be, course_users cu where be.blog_pk1=? and " +
        "cu.crsmain_pk1=? )";

    /**
     * Returns a new instance on every call instead of a shared one.
     */
    public static BlogEntryUserStatusDAO get()
    {
        return new BlogEntryUserStatusDAO();
    }

    private BlogEntryUserStatusDAO()
    {
        super(BlogEntryUserStatus.class, "BlogEntryUserStatus");
    }

    public List<BlogEntryUserStatus> loadByUserAndBlogId(Id courseUserId, Id blogId)
    {
        // The status table is aliased "s" and the inner join to blog entries "be", matching the
        // status's blogEntryId to the entry's id.
        SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "s");
        SimpleJoinQuery.Join blogEntryJoin =
            query.addJoin(
                SimpleJoinQuery.JoinType.Inner,
                BlogEntryDAO.get().getMap(), "be", "id", "blogEntryId",
                false
            );

        // The blog filter sits on the join, so only status rows whose entry belongs to blogId are
        // returned.
        blogEntryJoin.getCriteria().add(blogEntryJoin.getCriteria().equal("blogId", blogId));

        // Require a status match on the course user id.
        query.getCriteria().add(query.getCriteria().equal("courseUserId", courseUserId));
        query.setSingleObject(true);

        return getDAOSupport().loadList(query);
    }

    /**
     * Sets entry_last_seen_date on an existing row, or creates the row when the UPDATE changed
     * nothing; in that case the new row's comment date is left unset.
     */
    public void updateLastEntrySeenDate(Id courseUserId, Id blogEntryId, Calendar lastUpdateTime)
    {
        JdbcQueryHelper update = new JdbcQueryHelper(
            "update blog_entry_user_status set entry_last_seen_date = ? where blog_entry_pk1 = ? and course_users_pk1 = ?"
        );
        update.setCalendar(1, lastUpdateTime);
        update.setId(2, blogEntryId);
        update.setId(3, courseUserId);
        int numChanged = update.executeUpdate();
        // Zero changed rows means no status row exists yet for this user and entry.
        if (numChanged == 0)
        {
            try
            {
                BlogEntryUserStatus status = new BlogEntryUserStatus();
                status.setBlogEntryId(blogEntryId);
                status.setCourseUserId(courseUserId);
                status.setEntryLastSeenDate(lastUpdateTime);
                persist(status);
            }
            catch (PersistenceRuntimeException e)
            {
                // A failed create is logged at info level and swallowed, so the caller returns
                // normally without a status row.
                LogServiceFactory.getInstance().logInfo(
                    "status could not be created for user Id " + courseUserId +
                    " and blog entry "+ blogEntryId, e
                );
            }
        }
    }

    public void updateLastCommentSeenDate(Id courseUserId, Id blogEntryId, Calendar lastSeenTime)
    {
        JdbcQueryHelper update = new JdbcQueryHelper(
            "update blog_entry_user_status set comment_last_seen_date = ? where blog_entry_pk1 = ? and course_users_pk1 = ?"
        );
        update.setCalendar(1, lastSeenTime);
        update.setId(2, blogEntryId);
        update.setId(3, courseUserId);

        // The UPDATE changes only the comment date, so an existing row keeps its entry date.
        int numChanged = update.executeUpdate();

        // No status row yet: create one with both dates set.
        if (numChanged == 0)
        {
            try
            {
                BlogEntryUserStatus status = new BlogEntryUserStatus();
                status.setBlogEntryId(blogEntryId);
                status.setCourseUserId(courseUserId);
                status.setEntryLastSeenDate(lastSeenTime);
                status.setCommentLastSeenDate(lastSeenTime);
                persist(status);
            }
            catch(PersistenceRuntimeException e)
            {
                LogServiceFactory.getInstance().logInfo(
                    "status could not be created for user Id " + courseUserId +
                    " and blog entry "+ blogEntryId, e
                );
            }
        }
    }

    /**
     * Sets the entry date to NULL without creating a row; if no row matches, nothing happens and
     * no error is raised.
     */
    public void clearLastEntrySeenDate(Id courseUserId, Id blogEntryId)
    {
        JdbcQueryHelper update = new JdbcQueryHelper(
            "update blog_entry_user_status set entry_last_seen_date = NULL where blog_entry_pk1 = ? and course_users_pk1 = ?"
        );
        update.setId(1, blogEntryId);
        update.setId(2, courseUserId);
        update.executeUpdate();
    }

    /**
     * Both dates are set to the same current time on every new row.
     */
    public void markAllAsRead(Id blogId, Id courseId)
    {
        Calendar now = Calendar.getInstance();
        // The helper receives both SQL variants; the Oracle one takes pk1 from the sequence, and
        // the SQL Server one does not insert pk1 at all.
        JdbcQueryHelper markAsReadInsert = new JdbcQueryHelper(
            sqlServerAllInsert, oracleAllInsert, false
        );

        markAsReadInsert.setCalendar(1, now);
        markAsReadInsert.setCalendar(2, now);
        markAsReadInsert.setId(3, blogId);
        markAsReadInsert.setId(4, courseId);
        // The insert cross-joins entries and course users, so a blog with 3 entries in a course
        // with 10 course users gives 30 new rows, one for each pair.
        markAsReadInsert.executeUpdate();
    }

}
