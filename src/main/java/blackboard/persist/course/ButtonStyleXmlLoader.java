/*
 * Reads a ButtonStyle back from XML, either from an already parsed DOM element or from an input
 * stream. Both forms declare IllegalArgumentException and PersistenceException as their failure
 * paths.
 */
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface ButtonStyleXmlLoader extends Loader
{
  public static final String TYPE = "ButtonStyleXmlLoader";

  public ButtonStyle load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public ButtonStyle load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
