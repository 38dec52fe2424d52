/*
 * Declares reading portal roles from XML, either one role or a list. Reading can start from an
 * already parsed DOM Element or from an InputStream.
 */
package blackboard.persist.role;

import blackboard.data.role.PortalRole;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface PortalRoleXmlLoader extends Loader
{
  public static final String TYPE = "PortalRoleXmlLoader";

  /**
   * Every method here declares IllegalArgumentException next to PersistenceException.
   */
  public PortalRole load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public PortalRole load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public List<PortalRole> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public List<PortalRole> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
