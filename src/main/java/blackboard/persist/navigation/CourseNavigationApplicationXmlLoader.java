/*
 * Declares the Loader contract for building CourseNavigationApplication objects from XML, taking a
 * parsed DOM Element or a raw InputStream and yielding one object or a List.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.List;

/**
 * Reads CourseNavigationApplication objects from XML.
 */
public abstract interface CourseNavigationApplicationXmlLoader extends Loader
{
  public static final String TYPE = "CourseNavigationApplicationXmlLoader";

  /**
   * Every method here declares IllegalArgumentException as well as PersistenceException, so
   * callers should be ready for both rejected input and load failures.
   */
  public abstract CourseNavigationApplication load(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract CourseNavigationApplication load(InputStream is)
    throws IllegalArgumentException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException;

  public abstract List<CourseNavigationApplication> loadList(InputStream is)
    throws IllegalArgumentException, PersistenceException;
}

