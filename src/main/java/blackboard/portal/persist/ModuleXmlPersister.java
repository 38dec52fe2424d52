/*
 * Declares a Persister that returns an Element for a Module, given a Document; unlike the database
 * persisters, it has no Default factory.
 */
package blackboard.portal.persist;

import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.portal.data.Module;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ModuleXmlPersister extends Persister
{
  public static final String TYPE = "ModuleXmlPersister";

  public Element persist(Module obj, Document doc) throws PersistenceException;
}
