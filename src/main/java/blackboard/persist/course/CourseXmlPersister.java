/*
 * Writes a Course as an XML element created from the supplied Document. It declares
 * ValidationException and PersistenceException, unlike the ButtonStyle and Classification
 * persisters.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseXmlPersister extends Persister
{
  public static final String TYPE = "CourseXmlPersister";

  public Element persist(Course course, Document doc) throws ValidationException, PersistenceException;
}
