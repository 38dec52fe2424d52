/*
 * Exposes a group's blog or journal to the course group grading flow: it looks up the gradable
 * item through the blog's grade handle and saves grade settings through the blog grade manager.
 * The tool handle given by a subclass decides whether journals or blogs are read. Updates apply
 * only to standalone groups or groups inside a set, only when the tool is available, and only when
 * points are given.
 */
package blackboard.platform.blog.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogGradeManagerFactory;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.course.CourseGroupToolSingleGradeHandler;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.GradableItem;

import java.util.List;

public abstract class BlogJournalGroupToolGradeHandler implements CourseGroupToolSingleGradeHandler
{
    public static final String BLOG_HANDLE = "blogs";
    public static final String JOURNAL_HANDLE = "journal";

    private final String _toolHandle;

    /**
     * Creates a handler for the given tool handle.
     *
     * @param toolHandle handle of the tool whose grading is handled
     */
    protected BlogJournalGroupToolGradeHandler(String toolHandle)
    {
        _toolHandle = toolHandle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GradableItem getGradableItem(Group group)
    {
        boolean isJournal = JOURNAL_HANDLE.equals(_toolHandle);
        Blog blog = BlogDAO.get().loadByGroupId(group.getId(), isJournal);
        if (blog == null)
        {
            // A group without a blog or journal of this kind has no gradable item.
            return null;
        }

        // Load the gradable item through the blog's grade handle
        CollabObject collabObject = new CollabObject(blog.getCourseId(), blog.getCourseId(), blog.getGradeHandle());

        GradableItem gradableItem = collabObject.loadGradableItem();

        return gradableItem;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolHandle()
    {
        return _toolHandle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Id updateGradableItem(List<ActivityCountColumnDef> colDefs, Group group, Double pointsPossible)
    {
        //ignore group sets
        if (!group.isGroupSet() || group.isInGroupSet())
        {
            boolean isToolAvailable = group.isAvailableTool(_toolHandle);
            if (isToolAvailable)
            {
                boolean isJournal = JOURNAL_HANDLE.equals(_toolHandle);
                BlogDAO bDAO = BlogDAO.get();
                Blog blog = bDAO.loadByGroupId(group.getId(), isJournal);
                // When pointsPossible is null, no grade information is saved and the method falls
                // through to return null.
                if (pointsPossible != null)
                {
                    // The first call creates the item and stores a new grade handle on the blog;
                    // later calls update the existing item's title and points.
                    return BlogGradeManagerFactory.getInstance().saveBlogGradeInformation(colDefs, blog,
                                                                                          pointsPossible.floatValue()
                    );
                }
            }
        }

        return null;
    }
}
