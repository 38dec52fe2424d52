/*
 * Declares the XML persister for content metadata: persist returns a new element built from the
 * given document; TYPE is its registered name.
 */
package blackboard.persist.content.metadata;

import blackboard.data.content.metadata.Metadata;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the metadata of content items as XML.
 */
public abstract interface MetadataXmlPersister extends Persister
{
  public static final String TYPE = "MetadataXmlPersister";

  public abstract Element persist(Metadata metadata, Document doc)
    throws PersistenceException;
}
