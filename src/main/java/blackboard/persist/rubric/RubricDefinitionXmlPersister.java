/*
 * Declares the XML persister contract that writes a RubricDefinition using a caller-supplied DOM
 * Document and returns the resulting Element. It is the writing counterpart of
 * RubricDefinitionXmlLoader. Default.getInstance looks the implementation up in the XML
 * persistence manager rather than the database one.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricDefinition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface RubricDefinitionXmlPersister extends Persister
{
  public static final String TYPE = "RubricDefinitionXmlPersister";
  
  Element persist(RubricDefinition rd, Document d) throws ValidationException, PersistenceException;
  
  final static class Default
  {
    public static RubricDefinitionXmlPersister getInstance() throws PersistenceException
    {
      return (RubricDefinitionXmlPersister)PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getPersister(RubricDefinitionXmlPersister.TYPE);
    }
  }
}
