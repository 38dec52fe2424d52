/*
 * Declares how conferences are read from XML, either from a parsed DOM Element or from an
 * InputStream, singly or as a list. Unlike the group loaders, lists come back as BbList.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface ConferenceXmlLoader extends Loader
{
  public static final String TYPE = "ConferenceXmlLoader";

  public Conference load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Conference load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public BbList<Conference> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public BbList<Conference> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
