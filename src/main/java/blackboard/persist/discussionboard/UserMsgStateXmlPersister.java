/*
 * Declares writing user message state into a caller-supplied DOM Document, either one state or a
 * whole List, each returning the Element built; unlike the message writer, neither declares
 * ValidationException.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface UserMsgStateXmlPersister extends Persister
{
  public static final String TYPE = "UserMsgStateXmlPersister";

  public Element persist(UserMsgState obj, Document doc) throws PersistenceException;
  public Element persistList(List<UserMsgState> list, Document doc) throws PersistenceException;
}
