package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.datamanager.UserForumSettingsManager;
import blackboard.data.discussionboard.datamanager.UserForumSettingsManagerEx;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserForumSettingsManagerImpl  implements  UserForumSettingsManager , UserForumSettingsManagerEx
{

	/**
	 * @see blackboard.data.discussionboard.datamanager.UserForumSettingsManager#save(blackboard.data.discussionboard.UserForumSettings)
	 */
	public void save(UserForumSettings ufs) throws  PersistenceException, ValidationException
	{
		UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
	}

	public List<UserForumSettings> loadAllByForumId(Id forum_id)throws PersistenceException
	{
		return UserForumSettingsDbLoader.Default.getInstance().loadByForumId(forum_id);
	}

	/**
	 * This method would get the FORUM ROLE -- as Hashmap.  The key = USER name, and the value = forum role
	 * @param forum_id
	 * @return
	 * @throws PersistenceException
	 */
	public Map<String,UserForumSettings.ForumRole> loadForumRoleHashByForumId(Id forum_id)throws PersistenceException
	{
		Map<String,UserForumSettings.ForumRole> map = new HashMap<String,UserForumSettings.ForumRole>();
		List<UserForumSettings> list = this.loadAllByForumId(forum_id);
		for(UserForumSettings ufs:list )
		{
			// Keys are user names, so two settings rows for the same user name leave only the last
			// role in the map.
			map.put(ufs.getUser().getUserName(), ufs.getForumRole());
		}
		return map;
	}

	public  UserForumSettings loadByForumAndUserId(Id forum_id, Id user_id)throws  KeyNotFoundException,PersistenceException
	{
		return UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forum_id, user_id);
	}

	 /**
	   * @see blackboard.data.discussionboard.datamanager.UserForumSettingsManagerEx#update(blackboard.persist.Id, blackboard.persist.Id, blackboard.data.discussionboard.UserForumSettings.ForumRole)
	   */
	  public UserForumSettingsManagerEx.Status update(Id user_id, Id forum_id, UserForumSettings.ForumRole newForumRole)throws PersistenceException, ValidationException
	  {
		  // Starts as Update; a KeyNotFoundException from the load switches it to Insert.
		  UserForumSettingsManagerEx.Status stat = UserForumSettingsManagerEx.Status.Update;
		  UserForumSettings ufs;
		  // A separate manager instance is used to load and save; it holds no state, so this is
		  // the same as using this object.
		  UserForumSettingsManagerImpl ufsMgrImpl = new UserForumSettingsManagerImpl();
		  //Check to see if the ufs pair exists. if not the Status is  Insert
		  try
		  {
			  ufs = ufsMgrImpl.loadByForumAndUserId(forum_id,user_id);
		  }
		  catch(KeyNotFoundException e)
		  {
			  ufs = new UserForumSettings();
			  stat = UserForumSettingsManagerEx.Status.Insert;
		  }

		  //Insert: nothing to compare against
		  if(stat.equals(UserForumSettingsManagerEx.Status.Insert))
		  {
		  }
		  //Else get the ufs and change the forum role.
		  else
		  {
			  //Current forum role
			  UserForumSettings.ForumRole oldRole=ufs.getForumRole();

			  //Check to see if the new forum role is not the same the old one, if not, update Status to Update.
			  if(!oldRole.equals(newForumRole))
			  {
				 stat=UserForumSettingsManagerEx.Status.Update;
			  }
			  else
			  {
				  stat=UserForumSettingsManagerEx.Status.None;
			  }
		  }

		  // Only Insert and Update persist; the ids are written on both paths so a new row is
		  // fully keyed.
		  if(stat.equals(UserForumSettingsManagerEx.Status.Insert)||stat.equals(UserForumSettingsManagerEx.Status.Update))
		  {
			  ufs.setUserId(user_id);
			  ufs.setForumId(forum_id);
			  ufs.setForumRole(newForumRole);
			  ufsMgrImpl.save(ufs);
		  }
	  	return stat;
	  }

}
