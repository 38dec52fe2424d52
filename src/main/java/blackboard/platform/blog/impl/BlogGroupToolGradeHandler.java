/*
 * Blog variant of the group tool grade handler, reporting the blog score provider's handle.
 */
package blackboard.platform.blog.impl;

public class BlogGroupToolGradeHandler extends BlogJournalGroupToolGradeHandler
{
    public BlogGroupToolGradeHandler()
    {
        super(BlogJournalGroupToolGradeHandler.BLOG_HANDLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScoreProviderHandle()
    {
        return new BlogScoreProviderTool().getHandle();
    }
}
