/*
 * Declares writing portal roles into a given DOM Document, one role or a whole list, each call
 * returning an Element.
 */
package blackboard.persist.role;

import blackboard.data.role.PortalRole;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PortalRoleXmlPersister extends Persister
{
  public static final String TYPE = "PortalRoleXmlPersister";

  public Element persist(PortalRole obj, Document doc) throws PersistenceException;
  public Element persistList(List<PortalRole> list, Document doc) throws PersistenceException;
}
