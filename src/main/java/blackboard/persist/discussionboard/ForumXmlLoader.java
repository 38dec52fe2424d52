/*
 * Declares how one forum is read from XML, from a parsed DOM Element or from an InputStream;
 * unlike the conference loader, it has no list form.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface ForumXmlLoader extends Loader
{
  public static final String TYPE = "ForumXmlLoader";

  public Forum load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Forum load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
