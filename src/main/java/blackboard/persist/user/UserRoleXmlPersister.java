/*
 * Declares writing one user role or a list of them as an element built in the given DOM document,
 * with no accessor class of its own.
 */
package blackboard.persist.user;

import blackboard.data.user.UserRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface UserRoleXmlPersister extends Persister
{
  public static final String TYPE = "UserRoleXmlPersister";

  public Element persist(UserRole obj, Document doc) throws PersistenceException;
  public Element persistList(List<UserRole> list, Document doc) throws PersistenceException;
}
