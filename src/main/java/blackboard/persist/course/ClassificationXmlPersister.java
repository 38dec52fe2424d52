/*
 * Builds the XML element for a Classification from the supplied Document and declares no checked
 * exceptions.
 */
package blackboard.persist.course;

import blackboard.data.course.Classification;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ClassificationXmlPersister extends Persister
{
  public static final String TYPE = "ClassificationXmlPersister";

  public Element persist(Classification obj, Document doc);
}
