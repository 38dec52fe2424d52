/*
 * Declares writing one Message into XML: the caller supplies the DOM Document, which is the
 * factory for new nodes, and receives back the Element built for the message.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface MessageXmlPersister extends Persister
{
  public static final String TYPE = "MessageXmlPersister";

  public Element persist(Message obj, Document doc) throws ValidationException, PersistenceException;
}
