/*
 * Declares reading one Message from XML, either from an already parsed DOM Element or from a raw
 * InputStream; both forms declare IllegalArgumentException alongside PersistenceException.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Message;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface MessageXmlLoader extends Loader
{
  public static final String TYPE = "MessageXmlLoader";

  public Message load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Message load(InputStream is) throws IllegalArgumentException, PersistenceException;
}
