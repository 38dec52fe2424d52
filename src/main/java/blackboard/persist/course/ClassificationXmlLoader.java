/*
 * Reads a Classification from XML, given either a parsed DOM element or an input stream.
 * IllegalArgumentException is unchecked, so declaring it only documents a failure path.
 */
package blackboard.persist.course;

import blackboard.data.course.Classification;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface ClassificationXmlLoader extends Loader
{
  public static final String TYPE = "ClassificationXmlLoader";

  public Classification load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Classification load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
