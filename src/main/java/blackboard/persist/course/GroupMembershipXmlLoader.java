/*
 * Declares how group memberships are read from XML, one at a time or as a list. The input is
 * either an already parsed DOM Element or a raw InputStream. Each form declares
 * IllegalArgumentException alongside PersistenceException.
 */
package blackboard.persist.course;

import blackboard.data.course.GroupMembership;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface GroupMembershipXmlLoader extends Loader
{
  public static final String TYPE = "GroupMembershipXmlLoader";

  public GroupMembership load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public GroupMembership load(InputStream is) throws IllegalArgumentException, PersistenceException;
  public List<GroupMembership> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public List<GroupMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;
}
