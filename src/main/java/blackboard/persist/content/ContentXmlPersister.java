/*
 * Declares writing one Content into an Element of the given DOM Document. It declares
 * ValidationException as well as PersistenceException.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract interface ContentXmlPersister extends Persister
{
  public static final String TYPE = "ContentXmlPersister";

  public abstract Element persist(Content content, Document doc)
    throws ValidationException, PersistenceException;
}
