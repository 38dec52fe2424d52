/*
 * Declares a loader that turns XML into User objects, either one user or a list, from a DOM
 * element or a raw input stream, reporting failures as IllegalArgumentException or
 * PersistenceException.
 */
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface UserXmlLoader extends Loader
{
  public static final String TYPE = "UserXmlLoader";

  public User load(Element e) throws IllegalArgumentException, PersistenceException;
  
  public User load(InputStream xmlStream) throws IllegalArgumentException, PersistenceException;
  
  public List<User> loadList(Element e) throws IllegalArgumentException, PersistenceException;

  public List<User> loadList(InputStream xmlStream) throws IllegalArgumentException, PersistenceException;
}
