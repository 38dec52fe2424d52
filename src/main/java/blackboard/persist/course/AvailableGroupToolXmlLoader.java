/*
 * Declares reading available group tools from XML, either a single tool or a list, each from a
 * root element or from a stream; TYPE is the name the implementation is registered under.
 */
package blackboard.persist.course;

import blackboard.data.course.AvailableGroupTool;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface AvailableGroupToolXmlLoader extends Loader
{
  public static final String TYPE = "AvailableGroupToolXmlLoader";

  public AvailableGroupTool load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public AvailableGroupTool load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public List<AvailableGroupTool> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public List<AvailableGroupTool> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
