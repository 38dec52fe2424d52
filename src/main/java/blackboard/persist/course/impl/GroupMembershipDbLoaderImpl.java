/*
 * Exposes group membership reads through the checked loader interface by delegating each one to
 * GroupMembershipDAO. Each short overload passes a null connection to the longer one. The longer
 * one calls the DAO and hands any PersistenceRuntimeException to convertToCheckedPE, so failures
 * surface in the checked form the interface declares. Lists for course and group are copied into a
 * new BbList; the role query returns the DAO's list directly.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Database loader implementation for the GroupMembership object.
 */
public class GroupMembershipDbLoaderImpl extends NewBaseDbLoader<GroupMembership> 
  implements GroupMembershipDbLoader
{
	/* (non-Javadoc)
	 * @see blackboard.persist.DbLoader#loadById(blackboard.persist.Id)
	 */
	public GroupMembership loadById(Id id) throws KeyNotFoundException,
		PersistenceException 
    {
		// Passing null lets one implementation serve both overloads.
		return loadById(id, null);
	}//loadById

	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
	 */
	public GroupMembership loadById(Id id, Connection con)
		throws KeyNotFoundException, PersistenceException 
	{
		GroupMembership member = null;
		
		try 
		{
      // Looks up by primary key through SimpleDAO's loadById, which GroupMembershipDAO does not
      // override.
      member = GroupMembershipDAO.get().loadById(id);
		} 
		catch (PersistenceRuntimeException pre) 
		{
			pre.convertToCheckedPE();
		}

		return member;
	}//loadById

	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByCourseId(blackboard.persist.Id)
	 */
	public BbList<GroupMembership> loadByCourseId(Id courseId) 
		throws KeyNotFoundException, PersistenceException 
	{
		return loadByCourseId(courseId, null);
	}//loadByCourseId	
	
	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
	 */
	public BbList<GroupMembership> loadByCourseId(Id courseId, Connection con)
		throws KeyNotFoundException, PersistenceException 
	{
		BbList<GroupMembership> members = null;
		
		try 
		{
      // Copies the DAO's list into a new BbList to match the interface's return type. Rows keep
      // the group-then-course-membership order set by LoadByCourseIdQuery.
      members = new BbList<GroupMembership>(GroupMembershipDAO.get().loadByCourseId(courseId));
		} 
		catch (PersistenceRuntimeException pre) 
		{
			pre.convertToCheckedPE();
		}

		return members;
	}//loadByCourseId

	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByGroupId(blackboard.persist.Id)
	 */
	public BbList<GroupMembership> loadByGroupId(Id groupId) 
		throws KeyNotFoundException, PersistenceException 
	{
		return loadByGroupId(groupId, null);
	}//loadByGroupId	
	
	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByGroupId(blackboard.persist.Id, java.sql.Connection)
	 */
	public BbList<GroupMembership> loadByGroupId(Id groupId, Connection con)
		throws KeyNotFoundException, PersistenceException 
	{
		BbList<GroupMembership> members = null;
		
		try 
		{
      // Rows come back ordered by course membership id, as set in the DAO's loadByGroupId.
      members = new BbList<GroupMembership>(GroupMembershipDAO.get().loadByGroupId(groupId));
		} 
		catch (PersistenceRuntimeException pre) 
		{
			pre.convertToCheckedPE();
		}

		return members;
	}//loadByGroupId

	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByGroupAndUserId(blackboard.persist.Id, blackboard.persist.Id)
	 */
	public GroupMembership loadByGroupAndUserId(Id groupId, Id userId) 
		throws KeyNotFoundException, PersistenceException 
	{
		return loadByGroupAndUserId(groupId, userId, null);
	}//loadByGroupAndUserId	
	
	/* (non-Javadoc)
	 * @see blackboard.persist.course.GroupMembershipDbLoader#loadByGroupAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
	 */
	public GroupMembership loadByGroupAndUserId(Id groupId, Id userId, Connection con)
		throws KeyNotFoundException, PersistenceException 
	{
		GroupMembership member = null;
		
		try 
		{
      // userId is the user's own id, which the DAO's query matches against the course membership's
      // user column.
      member = GroupMembershipDAO.get().loadByGroupAndUserId(groupId, userId);
		} 
		catch (PersistenceRuntimeException pre) 
		{
			pre.convertToCheckedPE();
		}

		return member;
	}//loadByGroupAndUserId
	
  /**
   * Returns the members of the group whose course membership holds the given role.
   */
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role)
    throws KeyNotFoundException, PersistenceException 
  {
    return loadByGroupAndRole(groupId, role, null);
  }//loadByGroupAndRole 
  
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role, Connection con)
    throws KeyNotFoundException, PersistenceException 
  {
    List<GroupMembership> members = null;
    
    try 
    {
      // Returned without a BbList copy, because this method's declared type is List.
      members = GroupMembershipDAO.get().loadByGroupAndRole(groupId, role);
    } 
    catch (PersistenceRuntimeException pre) 
    {
      pre.convertToCheckedPE();
    }

    return members;
  }//loadByGroupAndRole
}//GroupMembershipDbLoaderImpl
