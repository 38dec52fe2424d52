/*
 * Declares how collaboration sessions are written as XML: one session or a list becomes an Element
 * built in the given DOM Document. Default.getInstance fetches the implementation from the XML
 * persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes collaboration sessions as XML.
 */
public interface CollabSessionXmlPersister
    extends Persister
{

  /**
   * Key used to look this persister up from the persistence manager.
   */
  public static final String TYPE = "CollabSessionXmlPersister";

  /**
   * The Document is needed to create the returned Element.
   */
  public Element persist(CollabSession obj, Document doc)
      throws PersistenceException;

  /**
   * Returns one Element for the whole list.
   */
  public Element persistList(List<CollabSession> list, Document doc)
      throws PersistenceException;

  public static final class Default
  {
    public static CollabSessionXmlPersister getInstance() throws PersistenceException
    {
      // Resolved from the XML persistence manager on each call and cast to this interface.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (CollabSessionXmlPersister) pm.getPersister(TYPE);
    }
  }
}
