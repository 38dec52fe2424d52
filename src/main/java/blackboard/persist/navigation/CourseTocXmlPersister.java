/*
 * Declares the Persister contract that writes one CourseToc as an Element for a Document the
 * caller supplies, with TYPE as its fixed key.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes CourseToc objects as XML.
 */
public abstract interface CourseTocXmlPersister extends Persister
{
  public static final String TYPE = "CourseTocXmlPersister";

  public abstract Element persist(CourseToc obj, Document doc)
    throws PersistenceException;
}

