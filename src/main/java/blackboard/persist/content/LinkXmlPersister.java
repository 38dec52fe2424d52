/*
 * Declares writing one Link into a DOM document as an Element.
 */
package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes Link objects as XML.
 */
public abstract interface LinkXmlPersister extends Persister
{
  public static final String TYPE = "LinkXmlPersister";

  /**
   * Uses doc to create the returned Element.
   */
  public abstract Element persist(Link obj, Document doc)
    throws PersistenceException;
}

