/*
 * Declares the reverse of user XML loading: one User or a list of users becomes an Element created
 * in the given DOM Document, with validation and persistence failures thrown as checked
 * exceptions.
 */
package blackboard.persist.user;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface UserXmlPersister extends Persister
{
  public static final String TYPE = "UserXmlPersister";

  public Element persist(User c, Document doc) throws ValidationException, PersistenceException;
  
  public Element persistList(List<User> list, Document doc) throws ValidationException, PersistenceException;
}
