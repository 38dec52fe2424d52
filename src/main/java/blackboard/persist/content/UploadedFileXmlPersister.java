/*
 * Declares writing one UploadedFile into a DOM document as an Element.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes UploadedFile objects as XML.
 */
public abstract interface UploadedFileXmlPersister extends Persister
{
  /**
   * Key string naming this persister type.
   */
  public static final String TYPE = "UploadedFileXmlPersister";

  /**
   * Uses doc to create the returned Element.
   */
  public abstract Element persist(UploadedFile file, Document doc)
    throws PersistenceException;
}
