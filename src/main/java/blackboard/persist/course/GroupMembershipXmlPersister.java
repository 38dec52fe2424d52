/*
 * Declares how group memberships are written into a DOM Document. persist builds and returns the
 * Element for one membership, and persistList builds and returns one Element for a whole list.
 */
package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupMembershipXmlPersister extends Persister
{
  public static final String TYPE = "GroupMembershipXmlPersister";

  public Element persist(GroupMembership obj, Document doc) throws PersistenceException;
  public Element persistList(List<GroupMembership> list, Document doc) throws PersistenceException;
}
