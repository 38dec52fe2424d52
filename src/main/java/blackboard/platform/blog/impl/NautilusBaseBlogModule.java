/*
 * Resolves the blog or journal behind a gradebook attempt and builds the URL that opens it. An
 * attempt id is loaded and followed to its grade detail and then its gradable item. The item's
 * score-provider handle, link id and course id then select the blog through BlogDAO. Outcome
 * definitions supply the same three values directly. The blog and journal modules both extend this
 * class, so they share these lookups and the URL format.
 */
package blackboard.platform.blog.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.nautilus.BaseInteractiveToolDiscoverableModule;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.UrlUtil;

public abstract class NautilusBaseBlogModule extends BaseInteractiveToolDiscoverableModule
{
  @Override
  public String getToolReturnUrl(String nautilusSourcePk1, Id courseId, boolean isPortalReference)
      throws PersistenceException
  {
    // The source pk1 is read as an attempt primary key, so callers pass the attempt's pk1 and not
    // the blog's.
    Id idToUse = Id.generateId(AttemptDetail.DATA_TYPE, nautilusSourcePk1);
    AttemptDetail ad = AttemptDAO.get().loadById(idToUse);
    Blog blog = getBlog(ad);

    // Example: for a journal with course external id C and blog external id B, the link is
    // /webapps/blackboard/execute/viewBlog?course_id=C&blog_id=B&type=journal&index_id=month.
    String type = blog.getIsJournal() ? "journal" : "blogs";
    String itemLink = "/webapps/blackboard/execute/viewBlog?course_id=" + courseId.getExternalString()
        + "&blog_id=" + blog.getId().toExternalString() + "&type=" + type + "&index_id=month";
    if (isPortalReference)
    {
      // Portal references wrap the whole link, URL-encoded, as the url parameter of the portal
      // frameset page.
      itemLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(itemLink);
    }

    return itemLink;
  }

  public static Blog getBlog(AttemptDetail ad) throws PersistenceException
  {
    GradeDetail gd = GradeDetailDAO.get().loadById(ad.getGradeId());
    GradableItem gi = GradableItemDAO.get().loadById(gd.getGradableItemId());
    ScoreProvider sp = gi.getScoreProvider();

    Blog blog = getBlog(sp.getHandle(), gi.getLinkId(), gi.getCourseId());

    return blog;
  }

  public static Blog getBlog(OutcomeDefinition od)
  {
    return getBlog(od.getScoreProviderHandle(), od.getLinkId(), od.getCourseId());
  }


  public Id getGroupId(AttemptDetail ad) throws PersistenceException
  {
    Id groupId = null;
    Blog blog = getBlog(ad);

    // The blog is null when the gradable item's handle is not the blog score provider, and then
    // null is returned as the group id.
    if (blog != null)
    {
      groupId = blog.getGroupId();
    }
    return groupId;
  }

  @Override
  public Id getGroupId(String linkId, Id courseId)
  {
    Blog blog = BlogDAO.get().loadByGradeHandle(linkId, courseId);

    return blog.getGroupId();
  }

  /**
   * This method of retrieving a blog through a linkId and courseId is shared in multiple code paths hence the private method below.
   */
  private static Blog getBlog(String scoreProviderHandler, String linkId, Id courseId)
  {
    Blog blog = null;
    // Only handles equal to ScoreProvider.BLOG are looked up, for journals as well as blogs. Any
    // other handle, null included, is logged at debug level and yields null.
    if (ScoreProvider.BLOG.equals(scoreProviderHandler))
    {
      blog = BlogDAO.get().loadByGradeHandle(linkId, courseId);
    }
    else
    {
      NautilusToolbox.logDebug("Failed to load for blog/journal for courseId: [" + courseId.toExternalString()
          + "], linkId: [ " + linkId + "] due to invalid score provider handler: " + scoreProviderHandler);
    }
    return blog;
  }
}
