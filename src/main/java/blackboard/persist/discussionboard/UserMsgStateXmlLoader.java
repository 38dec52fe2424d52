/*
 * Declares reading user message state from XML, as one UserMsgState or as a BbList of them, each
 * from either a parsed DOM Element or a raw InputStream. All four forms declare
 * IllegalArgumentException as well as PersistenceException.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface UserMsgStateXmlLoader extends Loader
{
  public static final String TYPE = "UserMsgStateXmlLoader";

  public UserMsgState load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public UserMsgState load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public BbList<UserMsgState> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public BbList<UserMsgState> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
