/*
 * Declares a Persister subtype, identified by the TYPE string, whose one added method writes a
 * list of terms into the given DOM document as a single element.
 */
package blackboard.platform.term;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TermXmlPersister extends Persister
{
  public static final String TYPE = "TermXmlPersister";
  
  public Element persistList(List<Term> list, Document doc) throws ValidationException, PersistenceException;
}
