/*
 * Declares how course groups are read from XML, either from a parsed DOM Element or from an
 * InputStream, singly or as a List. Each form declares IllegalArgumentException and
 * PersistenceException.
 */
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface GroupXmlLoader extends Loader
{
  public static final String TYPE = "GroupXmlLoader";

  public Group load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Group load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public List<Group> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public List<Group> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
