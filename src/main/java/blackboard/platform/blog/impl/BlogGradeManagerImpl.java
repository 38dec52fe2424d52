/*
 * Connects a blog or journal to its Grade Center column, identified by the blog's grade handle.
 * Reads return neutral values (NaN points, not visible) when the blog is not graded. Saving either
 * creates a new gradable item (with attendees and a group attempt for group blogs) and stores the
 * handle on the blog, or updates the item that already exists. Both save paths then persist the
 * activity count column definitions for the item.
 */
package blackboard.platform.blog.impl;

import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogGradeManager;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.platform.gradebook2.InteractiveActivityManagerFactory;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.UuidFactory;

import java.util.List;

public class BlogGradeManagerImpl implements BlogGradeManager
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Blog getBlogByGradeHandle(String linkRefId, Id courseId)
    {
        return BlogDAO.get().loadByGradeHandle(linkRefId, courseId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getBlogPointsPossible(Blog blog)
    {
        GradableItem gradableItem = getGradableItem(blog);

        if(null != gradableItem)
        {
            return (float)gradableItem.getPoints();
        }

        // NaN marks "not graded", so callers must test with Float.isNaN rather than compare to
        // zero.
        return Float.NaN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGradeVisibleToStudent(Blog blog)
    {
        GradableItem gradableItem = getGradableItem(blog);

        if(null != gradableItem)
        {
            return gradableItem.isVisibleToStudents();
        }

        return false;
    }

    /**
     * Saves grade information for a blog or journal.
     * Creates a new gradable item if grade handle is null. Otherwise syncs the information with existing gradable item.
     *
     * @param colDefs   activity count column definitions
     * @param blog      blog instance
     * @param points    score for grading
     * @return          grade item Id
     */
    @Override
    public Id saveBlogGradeInformation(List<ActivityCountColumnDef> colDefs, Blog blog, float points)
    {
        // Set first so that getGradableItem's grading check passes in the update branch below.
        blog.setGradingAllowed(true);
        GradableItem gradableItem = null;
        // A null handle means no item has been created yet, so this branch builds one.
        if(null == blog.getGradeHandle())
        {
            // The new UUID becomes the link between the blog and its gradable item.
            blog.setGradeHandle(UuidFactory.createFormattedUuid());

            String categoryTitle = blog.getIsJournal()? "Journal.name" : "Blog.name";
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("blogs");
            String blogJournalStr = blog.getIsJournal()? "JOURNAL" : "BLOG";
            String courseGroupStr = blog.isGroupBlog()? "GROUP" : "COURSE";
            // The bundle key is built from the two flags, for example
            // "blog.gradeItemName.JOURNAL.GROUP" for a group journal, and the blog title is passed
            // in as the message argument.
            String gradeItemTitle = bundle.getString("blog.gradeItemName." + blogJournalStr + "." + courseGroupStr, blog.getTitle());
            gradableItem = GradebookManagerFactory.getInstance().createGradableItem(gradeItemTitle, blog.getCourseId(), points,
                blog.getGradeHandle(), ScoreProviderStrings.BLOG, categoryTitle, BaseGradingSchema.Type.SCORE.getTitle(), blog.isGroupBlog()
            );
            
            if (blog.isGroupBlog())
            {
            	// add the group as attendees and create the group attempt
            	GradebookManagerFactory.getGradeManager().addAllAsAttendee(gradableItem.getId(), blog.getGroupId());
            	GroupAttempt groupAttempt = GroupAttemptManagerFactory.getInstanceNoTransaction().createGroupAttempt(blog.getGroupId(), gradableItem.getId());
            	// The attempt id is set before the persist below so that it is saved with the
            	// handle.
            	blog.setGroupAttemptId(groupAttempt.getId());
            }
            
            // persist grade handle information
            BlogDAO.get().persist(blog);
        }
        else
        {
            gradableItem = getGradableItem(blog);
            // The item gets the plain blog title here, not the bundle-formatted name used when it
            // was created.
            gradableItem.setTitle(blog.getTitle());
            gradableItem.setPoints(points);
            GradableItemDAO.get().persist(gradableItem);
        }
        
        // Runs on both paths, so column definitions are saved for new and existing items alike.
        InteractiveActivityManagerFactory.getInstance().persistActivityCountColumnDefs(gradableItem.getId(), colDefs);
        return gradableItem.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteGradeCenterColumn(Id blogId) throws PersistenceException, BbSecurityException
    {
        Blog blog = BlogDAO.get().loadById(blogId);
        GradableItem gradableItem = getGradableItem(blog);
        GradebookManager manager = GradebookManagerFactory.getInstance();
        // A blog that is not graded gives no item, and the call then does nothing.
        if (gradableItem != null)
        {
            manager.deleteGradebookItem(gradableItem.getId());
        }
    }

    /**
     * Loads gradable item for the given blog, or null if the blog is not graded.
     */
    private GradableItem getGradableItem(Blog blog)
    {
        // Both conditions are required: a blog with grading turned off yields null even if it
        // still has a handle.
        if(blog.isGradingAllowed() && null != blog.getGradeHandle())
        {
            return blog.getCollabObject().loadGradableItem();
        }

        return null;
    }
}
