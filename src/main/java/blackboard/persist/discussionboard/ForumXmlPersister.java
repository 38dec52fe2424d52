/*
 * Declares how one forum is written as an Element of the given DOM Document, with
 * ValidationException possible as well as PersistenceException.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ForumXmlPersister extends Persister
{
  public static final String TYPE = "ForumXmlPersister";

  public Element persist(Forum obj, Document doc) throws ValidationException, PersistenceException;
}
