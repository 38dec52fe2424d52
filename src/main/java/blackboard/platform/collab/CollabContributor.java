/*
 * Holds per-contributor figures for a collaboration view: the course user id, locale name, entry
 * count, new-entry and new-comment flags, and a view URL. Only the URL can be replaced after
 * construction. isGradable derives its answer from the member's cached course role.
 */
package blackboard.platform.collab;

import blackboard.data.course.CourseMemberNamesCache;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;

/**
 * Class for group/contributor information
 */
public class CollabContributor
{
  private Id _courseUserId;
  private String _localeName;
  private int _numEntries = 0;
  private boolean _hasNewEntries = false;
  private boolean _hasNewComments = false;
  private String _viewUrl;

  public CollabContributor(Id courseUserId, String localeName, int numEntries, boolean hasNewEntries, boolean hasNewComments, String viewUrl)
  {
    _courseUserId = courseUserId;
    _localeName = localeName;
    _numEntries = numEntries;
    _hasNewEntries = hasNewEntries;
    _hasNewComments = hasNewComments;
    _viewUrl = viewUrl;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public String getLocaleName()
  {
    return _localeName;
  }
  
  public int getNumEntries()
  {
    return _numEntries;
  }
  
  public boolean getHasNewEntries()
  {
    return _hasNewEntries;
  }
  
  public boolean getHasNewComments()
  {
    return _hasNewComments;
  }
  
  public String getViewUrl()
  {
    return _viewUrl;
  }

  public void setViewUrl(String viewUrl)
  {
    _viewUrl = viewUrl;
  }

  public boolean isGradable()
  {
    // An id that fails Id.isValid skips the cache lookup, and the method returns false.
    if (Id.isValid(_courseUserId))
    {
        // The contributor counts as gradable only when RoleUtil treats the cached course role as a
        // student role.
        return RoleUtil.isStudentRole(CourseMemberNamesCache.get().getRole(_courseUserId));
    }
    
    return false;
  }
}
