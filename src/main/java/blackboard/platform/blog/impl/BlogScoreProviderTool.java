/*
 * Gradebook score provider for blogs and journals. It offers one activity type, "addEntry", which
 * is built lazily into a map the first time either accessor needs it. It finds a graded blog by
 * its grade handle to give its type name, its edit link and whether it still exists, and it
 * forwards needs-grading callbacks to the blog event manager.
 */
package blackboard.platform.blog.impl;

import blackboard.base.NameValue;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.platform.blog.Blog;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.BaseScoreProviderTool;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.ScoreProviderTool;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.BundleUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BlogScoreProviderTool extends BaseScoreProviderTool
{
  /**
   * Null until first use. Each key is an activity handle, and each value pairs the localized label
   * with that same handle.
   */
  private Map<String, NameValue> _activityTypes = null;
  
  @Override
  public Collection<NameValue> getActivityTypes()
  {
    populateActivityTypesIfNeeded();
    return _activityTypes.values();
  }
  
  @Override
  public Set<String> getActivityTypesSet()
  {
    populateActivityTypesIfNeeded();
    return _activityTypes.keySet();
  }

  /**
   * Only "addEntry" is listed, which matches the activity persistBlogEntry posts; the "addComment"
   * activity posted by addComment has no entry here.
   */
  private void populateActivityTypesIfNeeded()
  {
    if(_activityTypes == null)
    {
      _activityTypes = new HashMap<String, NameValue>();
      _activityTypes.put("addEntry", new NameValue(BundleUtil.getMessage("blogs", "blog.entries"), "addEntry"));
    }
  }

  @Override
  public String getHandle()
  {
    return ScoreProvider.BLOG;
  }

  @Override
  public boolean supportsResetAll()
  {
    return true;
  }
  
  @Override
  public void handleNeedsGrading(OutcomeDefinition outcomeDefinition, AttemptDetail attempt, CourseMembership courseMembership)
  {
    BlogEventManager.Factory.getInstance().handleBlogNeedsGrading(outcomeDefinition, attempt, courseMembership);
  }
  
  @Override
  public String getLocalizedTypeName()
  {
    // The journal name, then a slash, then the blog name, both read from the content_handlers
    // bundle.
    return BundleManagerFactory.getInstance().getBundle( "content_handlers" ).getString( "resource/x-bb-journallink.name" ) + "/" +
           BundleManagerFactory.getInstance().getBundle( "content_handlers" ).getString( "resource/x-bb-bloglink.name" );
  }
  
  @Override
  public String getTypeName(ScoreProviderTool.GradableItemInfo gradableItem)
  {
    // The gradable item's link id serves as the blog's grade handle within the item's course.
    Blog blog = BlogDAO.get().loadByGradeHandle( gradableItem.getLinkId(), gradableItem.getCourseId() );
    
    if ( blog.getIsJournal() )
    {
      return BundleManagerFactory.getInstance().getBundle( "content_handlers" ).getString( "resource/x-bb-journallink.name" );
    }
    else
    {
      return BundleManagerFactory.getInstance().getBundle( "content_handlers" ).getString( "resource/x-bb-bloglink.name" );
    }
  }
  
  @Override
  public String getItemEditUrl(ScoreProviderTool.GradableItemInfo gradableItem, String returnURL)
  {
    Blog blog = BlogDAO.get().loadByGradeHandle( gradableItem.getLinkId(), gradableItem.getCourseId() );
    
    // The type parameter is "journal" or "blogs" to match the blog kind, and the filter is always
    // "all".
    return "/webapps/blackboard/execute/editBlog" +
        "?editBlogAction=editBlog&blog_id=" + blog.getId().toExternalString() +
        "&course_id=" + gradableItem.getCourseId().toExternalString() +
        "&type=" + (blog.getIsJournal() ? "journal" : "blogs") +
        "&filter=all";
  }
  
  /**
   * Returns true when the return URL is not supported.
   */
  @Override
  public boolean isHasItemEditUrl( boolean supportsReturnURL )
  {
    return !supportsReturnURL;
  }

  @Override
  public Boolean isValidContent(Id courseId, String linkrefid)
  {
    // Valid while a blog in the course still holds this grade handle.
    return null != BlogDAO.get().loadByGradeHandle( linkrefid, courseId );
  }
}
