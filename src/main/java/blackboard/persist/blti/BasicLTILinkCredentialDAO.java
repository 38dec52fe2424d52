package blackboard.persist.blti;

import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTILinkCredential;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

/**
 * DAO for the link-specific credentials of basic LTI links.
 */
public class BasicLTILinkCredentialDAO extends SimpleDAO<BasicLTILinkCredential>
{
  public static BasicLTILinkCredentialDAO getInstance()
  {
    return new BasicLTILinkCredentialDAO();
  }

  public BasicLTILinkCredentialDAO()
  {
    super(BasicLTILinkCredential.class);
    getDAOSupport().setPermissionTarget("BasicLTILinkCredential");
  }

  /**
   * @throws KeyNotFoundException when the link has no credentials of its own
   */
  public BasicLTILinkCredential loadByContentId(Id contentId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "c");
    query.addWhere("contentId", contentId);
    return getDAOSupport().load(query);
  }

  public void deleteByContentId(Id contentId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(query.getCriteria().equal("contentId", contentId));
    getDAOSupport().execute(query);
  }

  /**
   * Removes the credentials of every link of the course to the domain.
   */
  public void deleteByCourseIdAndDomain(Id courseId, String domain)
  {
    for (BasicLTIContent content : BasicLTIContentDAO.getInstance().loadByCourseIdAndDomain(courseId, domain))
    {
      deleteByContentId(content.getId());
    }
  }
}
