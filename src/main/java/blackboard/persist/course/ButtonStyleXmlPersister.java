/*
 * Turns a ButtonStyle into an XML element created with the supplied Document, and declares no
 * checked exception.
 */
package blackboard.persist.course;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ButtonStyleXmlPersister extends Persister
{
  public static final String TYPE = "ButtonStyleXmlPersister";

  public Element persist(ButtonStyle obj, Document doc);
}
