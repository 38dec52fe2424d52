/*
 * Declares persistence operations for LTI content links and for the credentials stored per link,
 * reached through BasicLTIContentManagerFactory. The two parseFromXML overloads build content from
 * either raw XML text or an already parsed DOM document.
 */
package blackboard.platform.blti;

import blackboard.data.ValidationException;
import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTILinkCredential;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.List;

import org.w3c.dom.Document;

public interface BasicLTIContentManager
{
  public BasicLTIContent parseFromXML(String xml);
  public BasicLTIContent parseFromXML(Document doc);

  public BasicLTIContent loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public BasicLTILinkCredential loadCredentialsForLink(Id basicLTIContentId) throws KeyNotFoundException, PersistenceException;

  public void deleteCredentialsForLink(Id basicLTIContentId);

  public List<BasicLTIContent> loadHeavyByCourseId(Id crsMainId);
  public List<BasicLTIContent> loadByCourseIdAndDomain(Id crsMainId, String domain);
  public int loadCountByCourseIdAndDomain(Id crsMainId, String domain);

  /**
   * Annotated for the transaction wrapper the factory applies, so content and credentials are
   * written in one call.
   */
  @Transaction
  public void save(BasicLTIContent cnt, BasicLTILinkCredential creds) throws PersistenceException, ValidationException;

  public void saveCredentials(BasicLTILinkCredential creds);

  /**
   * Transactional variant keyed by content id and user name; the single-argument overload above
   * carries no annotation.
   */
  @Transaction
  public void saveCredentials(Id cntId, String userName, BasicLTILinkCredential creds);
}
