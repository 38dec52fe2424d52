/*
 * Declares how collaboration sessions are read from XML, either one session or a list, starting
 * from a DOM Element or from a raw InputStream. Unlike the database loaders, it is resolved from
 * the XML persistence manager through Default.getInstance.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads collaboration sessions from XML.
 */
public interface CollabSessionXmlLoader
    extends Loader
{

  /**
   * Key used to look this loader up from the persistence manager.
   */
  public static final String TYPE = "CollabSessionXmlLoader";

  /**
   * Declares IllegalArgumentException for input it cannot read as a session.
   */
  public CollabSession load(Element rootElement)
      throws IllegalArgumentException, PersistenceException;

  public CollabSession load(InputStream is)
      throws IllegalArgumentException, PersistenceException;

  /**
   * Reads several sessions from one root element.
   */
  public List<CollabSession> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException;

  public List<CollabSession> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException;

  public static final class Default
  {
    public static CollabSessionXmlLoader getInstance() throws PersistenceException
    {
      // Uses the XML persistence manager rather than the database one.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
      return (CollabSessionXmlLoader) pm.getLoader(TYPE);
    }
  }
}
