/*
 * Declares the database loader for group memberships. Each lookup is by membership Id, course Id,
 * group Id, group and user, or group and role. Every query comes in two forms: one takes a
 * caller's JDBC Connection, so several calls can run on that one connection, and the other does
 * not. An instance comes from Default.getInstance, which asks the database persistence manager for
 * the loader named by TYPE.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface GroupMembershipDbLoader extends Loader
{
  /**
   * Key passed to getLoader by Default.getInstance, so it must match the name the loader is known
   * by in the persistence manager.
   */
  public static final String TYPE = "GroupMembershipDbLoader";

  public GroupMembership loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public GroupMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The course and group queries return a BbList, while the role query below returns a plain List.
   */
  public BbList<GroupMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<GroupMembership> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<GroupMembership> loadByGroupId(Id groupId) throws KeyNotFoundException, PersistenceException;
  public BbList<GroupMembership> loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a single membership for the group and user pair, not a list.
   */
  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId) throws KeyNotFoundException, PersistenceException;
  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role) throws KeyNotFoundException, PersistenceException;
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static GroupMembershipDbLoader getInstance() throws PersistenceException
    {
      // The cast fails with ClassCastException if the manager holds an object of another type
      // under this key.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (GroupMembershipDbLoader)pm.getLoader(TYPE);
    }
  }
}
