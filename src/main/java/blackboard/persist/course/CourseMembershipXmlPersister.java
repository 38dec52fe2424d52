package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import java.util.List;

public interface CourseMembershipXmlPersister extends Persister
{
  public static final String TYPE = "CourseMembershipXmlPersister";

  public Element persist(CourseMembership obj, Document doc) throws PersistenceException;
  public Element persistList(List<CourseMembership> list, Document doc) throws PersistenceException;
}
