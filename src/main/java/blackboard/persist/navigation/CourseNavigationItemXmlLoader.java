/*
 * Declares the Loader contract for building CourseNavigationItem objects from XML, fed either a
 * parsed DOM Element or a raw InputStream, and returning one item or a List.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.List;

/**
 * Reads CourseNavigationItem objects from XML.
 */
public abstract interface CourseNavigationItemXmlLoader extends Loader
{
  public static final String TYPE = "CourseNavigationItemXmlLoader";

  public abstract CourseNavigationItem load(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract CourseNavigationItem load(InputStream is)
    throws IllegalArgumentException, PersistenceException;

  /**
   * The list forms take the same two kinds of input as load, and every method declares
   * IllegalArgumentException besides PersistenceException.
   */
  public abstract List<CourseNavigationItem> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract List<CourseNavigationItem> loadList(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}

