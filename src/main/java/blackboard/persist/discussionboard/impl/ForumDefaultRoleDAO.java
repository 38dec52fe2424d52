/*
 * Loads the default forum role row for a given course role. It uses a named external select query
 * built on this DAO's ForumDefaultRole mapping.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;

public class ForumDefaultRoleDAO extends SimpleDAO<ForumDefaultRole>
{
  /**
   * Returns a new DAO on every call; no instance is shared.
   */
  public static ForumDefaultRoleDAO get()
  {
    return new ForumDefaultRoleDAO();
  }

  public ForumDefaultRoleDAO()
  {
    super(ForumDefaultRole.class, "ForumDefaultRole");
  }

  public ForumDefaultRole loadDefaultForumRoleByCourseRole(String courseRole)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "discussionboard/forum_default_role/loadDefaultForumRoleByCourseRole", getDAOSupport().getMap());
    query.setValue("course_role", courseRole);
    ForumDefaultRole forumDefaultRole = null;
    // A missing row yields null instead of an exception, so callers have to check the result for
    // null.
    try
    {
      forumDefaultRole = getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      // Ignore  
    }
    return forumDefaultRole;
  }
}
