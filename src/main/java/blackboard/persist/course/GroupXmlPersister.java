/*
 * Declares how course groups are written into a DOM Document. The Element built for one group, or
 * for a whole list, is returned to the caller.
 */
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupXmlPersister extends Persister
{
  public static final String TYPE = "GroupXmlPersister";

  public Element persist(Group obj, Document doc) throws PersistenceException;
  public Element persistList(List<Group> list, Document doc) throws PersistenceException;
}
