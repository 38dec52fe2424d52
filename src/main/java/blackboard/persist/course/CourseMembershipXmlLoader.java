/*
 * Reads CourseMembership data from XML, either as one membership or as a list, and each form
 * accepts a parsed DOM element or an input stream.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface CourseMembershipXmlLoader extends Loader
{
  public static final String TYPE = "CourseMembershipXmlLoader";

  public CourseMembership load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public CourseMembership load(InputStream is) throws IllegalArgumentException, PersistenceException;
  /**
   * The list forms return a plain List and declare the same exceptions as the single forms.
   */
  public List<CourseMembership> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public List<CourseMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
