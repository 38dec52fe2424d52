/*
 * Reads a Course from XML, either from an already parsed DOM element or from an input stream. Both
 * forms declare IllegalArgumentException and PersistenceException.
 */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface CourseXmlLoader extends Loader
{
  public static final String TYPE = "CourseXmlLoader";

  public Course load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Course load(InputStream inputStream) throws IllegalArgumentException, PersistenceException;
}
