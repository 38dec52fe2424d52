/*
 * Declares reading user roles from XML, one role or a list, from either a DOM element or an input
 * stream. Unlike the database interfaces, it has no accessor class of its own.
 */
package blackboard.persist.user;

import blackboard.data.user.UserRole;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface UserRoleXmlLoader extends Loader
{
  public static final String TYPE = "UserRoleXmlLoader";

  public UserRole load(Element xmlElement) throws IllegalArgumentException, PersistenceException;
  public UserRole load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public List<UserRole> loadList(Element xmlElement) throws IllegalArgumentException, PersistenceException;
  public List<UserRole> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
