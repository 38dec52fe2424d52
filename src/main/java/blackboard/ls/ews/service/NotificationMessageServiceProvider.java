package blackboard.ls.ews.service;

import blackboard.data.user.User;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.platform.email.AddressUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps the message service chosen by the factory method, plus a user cache that lasts as long as
 * this instance. Nothing here is synchronized.
 */
public final class NotificationMessageServiceProvider {

	private NotificationMessageService _notificationMessageService;
	/**
	 * Created on the first getUserById call. Observers found by getRecipients are also stored
	 * here, so each observer is added at most once per provider.
	 */
	private HashMap<Id,User> _users;

	private NotificationMessageServiceProvider() {
	}

	private NotificationMessageServiceProvider(final NotificationMessageService aNotificationMessageService) {

		_notificationMessageService = aNotificationMessageService;
	}

	public static NotificationMessageServiceProvider newBbMessageService() {

		return new NotificationMessageServiceProvider(BbMessageService.getInstance());
	}

	public static NotificationMessageServiceProvider newEmailMessageService() {

		return new NotificationMessageServiceProvider(EmailMessageService.getInstance());
	}

	public void send(final NotificationMessenger nm) {
		
		_notificationMessageService.send(nm);
		
	}
	
	public String getFailedRecipients(final NotificationMessenger nm) {
		
		return _notificationMessageService.getFailedRecipients(nm);

	}
	
	public String getSuccessfulRecipients(final NotificationMessenger nm) {
		
		return _notificationMessageService.getSuccessfulRecipients(nm);

	}

	// Return the String used to separate / delineate lists of recipients
	//
	public String getSeparator() {
		
		// Matches the ", " that EmailMessageService uses to join recipient names.
		String separator = ", ";
		return separator;
		
	}
	
	// Return a set of targeted users given an id for a student
	//
	public Set<User> getTargets(final Id userId) {
		
		Set<User> targets = new HashSet<User>();

		User u = getUserById(userId);
		if(null != u) {
			targets.add(u);
		}
		
		return targets;
		
	}

	// Return a set of targeted users given a group type ie. "S" or "SO" etc & list of students userId's (will be filtered)
	//
	public Set<User> getTargets(final String groupType, final Set<Id> targetIds) {

		Set<User> targets = new HashSet<User>();

		// A null or empty groupType, or one containing "T", yields an empty set.
		if(!StringUtil.isEmpty(groupType) && !groupType.contains("T")) {
			
			for(Id userId : targetIds) {

				User u = getUserById(userId);
				if(null != u) {
					targets.add(u);
				}
			}
		}
		
		return targets;
	}

	// Return a list of sets of student / observer recipients to be used in EWS: 
	// list (index 0) will retain valid emails
	// list (index 1) will retain invalid emails
	//
	public List<Set<User>> getRecipients(final Id userId) {
		
		Set<User> recipients = new HashSet<User>();
		Set<User> invalid = new HashSet<User>();
		List<Set<User>> userSetList = new ArrayList<Set<User>>();
		userSetList.add(recipients);
		userSetList.add(invalid);

		User u = getUserById(userId);
		try {
			// A user counts as valid when this call throws nothing. The returned address is
			// ignored.
			AddressUtil.getValidAddress(u);
			recipients.add(u);
		}
		catch(Exception e) {
			invalid.add(u);
		}
		
		return userSetList;
		
	}

	// Return a list of sets of student / observer recipients to be used in EWS 
	// list (index 0) will retain valid emails
	// list (index 1) will retain invalid emails
	//
	public List<Set<User>> getRecipients(final String groupType, final Set<Id> targetIds) {
				
		Set<User> recipients = new HashSet<User>();
		Set<User> invalid = new HashSet<User>();
		List<Set<User>> userSetList = new ArrayList<Set<User>>();
		userSetList.add(recipients);
		userSetList.add(invalid);
		
		if(!StringUtil.isEmpty(groupType) && !groupType.contains("T")) { 
	      
			for(Id userId : targetIds) {
				
				// "S" and "O" are checked separately, so "SO" adds the student and the student's
				// observers.
				if(groupType.contains("S")) {
					User u = getUserById(userId);
					try {
						AddressUtil.getValidAddress(u);
						recipients.add(u);
					}
					catch(Exception e) {
						invalid.add(u);
					}
				}
				
				if(groupType.contains("O")) {
					User u = getUserById(userId);
					List<User> obs = ObserverAssociationManagerFactory.getInstance().loadUsersByAvailableStatus(u);
					for(User observer : obs) {
						// Skips observers already in the cache, so an observer shared by several
						// students is listed once.
						if(!_users.keySet().contains(observer.getId())) {
							_users.put(observer.getId(), observer);
							try {
								AddressUtil.getValidAddress(observer);
								recipients.add(observer);
							}
							catch(Exception e) {
								invalid.add(observer);
							}						
						}
					}
				}
			}
		}

		return userSetList;
	}

	private User getUserById(final Id userId) {

		if(null == _users) {
			_users = new HashMap<Id,User>();
		}
		
		if( null == userId) {
			return null;
		}

		// Loads only on a cache miss. The extra checks all reduce to the contains test.
		if(_users.isEmpty() || null == _users.keySet() || _users.keySet().isEmpty() || !_users.keySet().contains(userId)) {
			
			User newUser = null;
			// On PersistenceException, null is returned and nothing is cached, so a later call
			// tries the load again.
			try {
				newUser = UserDbLoader.Default.getInstance().loadById(userId);
				_users.put(userId, newUser);
			} 
			catch (PersistenceException pe) {
				// thrown when id doesn't exist
				return newUser;
			}

			return newUser;
		}
		else {			
			return _users.get(userId);
		}
	}

}
