/*
 * Declares the XML loader contract that builds a RubricDefinition either from an already parsed
 * DOM Element or from a raw InputStream. Both forms declare IllegalArgumentException as well as
 * PersistenceException. Unlike the database loaders, Default.getInstance asks the XML persistence
 * manager for the implementation.
 */
package blackboard.persist.rubric;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricDefinition;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface RubricDefinitionXmlLoader extends Loader
{
  public static final String TYPE = "RubricDefinitionXmlLoader";
  
  RubricDefinition load(Element rootElem) throws IllegalArgumentException, PersistenceException;

  RubricDefinition load(InputStream is) throws IllegalArgumentException, PersistenceException;

  final static class Default
  {
    public static RubricDefinitionXmlLoader getInstance() throws PersistenceException
    {
      return (RubricDefinitionXmlLoader)PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getLoader(RubricDefinitionXmlLoader.TYPE);
    }
  }
}
