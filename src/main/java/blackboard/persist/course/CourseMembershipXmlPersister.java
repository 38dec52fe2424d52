/*
 * Writes a CourseMembership, or a list of them, as an XML element built from the supplied
 * Document. Both methods declare only PersistenceException.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseMembershipXmlPersister extends Persister
{
  public static final String TYPE = "CourseMembershipXmlPersister";

  public Element persist(CourseMembership obj, Document doc) throws PersistenceException;
  public Element persistList(List<CourseMembership> list, Document doc) throws PersistenceException;
}
