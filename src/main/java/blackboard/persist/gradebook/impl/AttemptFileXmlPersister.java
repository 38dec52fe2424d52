/*
 * Declares a persister that takes a List of AttemptFile objects and a W3C DOM Document and returns
 * an Element for them, throwing PersistenceException if it fails.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface AttemptFileXmlPersister extends Persister
{
  public static final String TYPE = "AttemptFileXmlPersister";

  public Element persistList(List<AttemptFile> attemptFiles, Document doc) throws PersistenceException;
}
