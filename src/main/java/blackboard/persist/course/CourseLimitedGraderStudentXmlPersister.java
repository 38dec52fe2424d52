/*
 * Writes LimitedGraderStudent objects as XML elements created from the supplied Document, either
 * one at a time or as a list. Both methods declare ValidationException and PersistenceException.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.gradebook2.LimitedGraderStudent;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseLimitedGraderStudentXmlPersister extends Persister
{
  public static final String TYPE = "CourseLimitedGraderStudentXmlPersister";

  public Element persist(LimitedGraderStudent obj, Document doc) throws ValidationException, PersistenceException;
  /**
   * Returns a single Element for the whole list rather than one Element per entry.
   */
  public Element persistList(List<LimitedGraderStudent> list, Document doc) throws ValidationException, PersistenceException;
}
