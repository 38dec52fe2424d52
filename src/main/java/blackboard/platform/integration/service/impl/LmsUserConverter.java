package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.UserCollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class handles the migration from LMS user to AS User
 * 
 */
public class LmsUserConverter
{
  private static final String BUNDLE_NAME = "integration";
  /**
   * Upper bound on the number of user names handled in one pass of execute, so each call to the
   * LMS covers at most this many users.
   */
  private static final int CONVERSION_GROUP_SIZE = 300;

  /**
   * These fields are reset by init on every execute call, so one instance is not safe to use for
   * overlapping runs.
   */
  private Set<String> _userNames;
  private Log _auditLog;
  private UserIntegrationManager _userIntegrationMgr;
  private Id _hiddenIntegrationId;
  private boolean _changeDataSource;
  /**
   * Results build up across all groups and integrations and are returned as one set. A user
   * reported twice, for example once as failed and again after rollback, can show up as separate
   * entries.
   */
  private Set<LmsUserConversionResult> _migrationResults = new HashSet<LmsUserConversionResult>();
  
  private void init(UserIntegrationManager userIntegrationMgr, Set<String> userNames, Log auditLog, boolean changeDataSource)
  {
    _userIntegrationMgr = userIntegrationMgr;
    _userNames = userNames;
    _auditLog = auditLog;
    _changeDataSource = changeDataSource;
    _migrationResults = new HashSet<LmsUserConversionResult>();
    
  }

  /**
   * Main logic for converting LMS users to AS users.
   * @param userIntegrationMgr
   * @param userNames
   * @param auditLog
   * @param changeDataSource
   * @return the conversion result for each processed user
   * @throws PersistenceException
   */
	public Set<LmsUserConversionResult> execute(UserIntegrationManager userIntegrationMgr,
	                Set<String> userNames, Log auditLog, boolean changeDataSource) throws PersistenceException

	{
		// Fields must be set before anything else, because every helper reads them instead of
		// taking parameters.
		init(userIntegrationMgr, userNames, auditLog, changeDataSource);    

		List<Set<String>> convertingUsersInBatch = divideUserListsToSmallerGroups(_userNames);

		for(Set<String> convertingUsers : convertingUsersInBatch)
		{
		  // Map of intergrationId vs AS_usernams-- LmsIntegrationService works with AS usernames
		  Map<Id, List<String>> integrationIdVsUserName = new HashMap<Id, List<String>>();
		  // Map of user names to migration user VO which binds all required data in one place using userName
		  Map<String, MigrationUserVO> userNameVsMigrationUserVOMap = new HashMap<String, MigrationUserVO>();

		  // Map of intergrationId vs LMS_Usernames-- MigrationProvider works with LMS usernames
		  Map<Id, Set<String>> integrationIdVsLmsUserName = prepareUsersForMigration(convertingUsers,
		                  userNameVsMigrationUserVOMap, integrationIdVsUserName);

		  // Each group is migrated before the next group is prepared, so a failure in one group
		  // leaves earlier groups already converted.
		  migrateUsers(integrationIdVsLmsUserName, integrationIdVsUserName,
		                  userNameVsMigrationUserVOMap);
		}

		return _migrationResults;
	}
	
	private Id getHiddenIntegrationId()
	{
	  // The id is looked up once per instance and cached, so later users in the run reuse the same
	  // hidden integration id.
	  if(null == _hiddenIntegrationId)
	  {
	    _hiddenIntegrationId = LmsIntegrationManagerFactory.getInstance().getHiddenIntegration().getId();
	  }
	  
	  return _hiddenIntegrationId;
	}
	
	/**
	 * Return the default application log
	 * @return the default log
	 */
	private Log getApplicationLog()
	{
	  return LogServiceFactory.getInstance().getDefaultLog();
	}

  /**
   * Main code handling the conversion from LMS user to AS user, including notification to the LMS
   * @param integrationIdVsLmsUserName
   * @param integrationIdVsUserName
   * @param userNameVsMigrationUserVOMap
   * @throws PersistenceException
   */
  private void migrateUsers(Map<Id, Set<String>> integrationIdVsLmsUserName,
                  Map<Id, List<String>> integrationIdVsUserName, Map<String, MigrationUserVO> userNameVsMigrationUserVOMap)
                  throws PersistenceException
  {

    Set<Id> integrationIds = integrationIdVsLmsUserName.keySet();
    
    if (integrationIds != null && integrationIds.size() > 0)
    {
      for (Id integrationId : integrationIds)
      {
        // if the association doesn't support this feature, log it and move on
        if (!isFeatureSupportedForIntegration(integrationId, SupportProvider.Feature.ConvertUser))
        {
          getApplicationLog().logError("migrate_user feature not supported for integration " + integrationId);
          // Every user under this integration is recorded as failed under the resource key
          // "feature.not.supported".
          logFailedConversionInBatch(integrationIdVsUserName.get(integrationId), "feature.not.supported");
          continue;
        }

        Set<String> lmsUserNames = integrationIdVsLmsUserName.get(integrationId);
        
        MigrationProvider provider = getMigrationProvider(integrationId);
        
        // retrieve LmsUserName vs password from the LMS
        Map<String, UserPasswordXO> lmsUserNameVsPassword = getLmsUserNameVsPasswordMap(provider, lmsUserNames);
  
        // If we do not get the passwords from LMS, skip these users but still, make an audit entry
        if (null == lmsUserNameVsPassword)
        {
          // skip the entire association
          getApplicationLog().logError("failed to retrieve passwords for integration " + integrationId);
          logFailedConversionInBatch(integrationIdVsUserName.get(integrationId), "failed.to.contact.lms");
          continue;
        }
  
        // Map of LmsUser's name vs User-- will be used to find the user VO when reporting or rolling back
        Map<String, String> lmsUserNameVsUserName = new HashMap<String, String>();
  
        // Try adding the Application Server users; failures are reported and left out of the returned set
        Set<String> lmsUserNameList = migrateUsersPerIntegration(integrationId,
                        integrationIdVsUserName.get(integrationId), userNameVsMigrationUserVOMap,
                        lmsUserNameVsPassword, lmsUserNameVsUserName);
        // Notify the LMS of the conversion and roll back users whose notification failed
        notifyLMSOfUserConversion(integrationId, lmsUserNameList, lmsUserNameVsUserName, 
                        userNameVsMigrationUserVOMap);
      }
    }
  }


  // Notify the LMS of the conversion of the given users.
  // Users whose notification failed have their conversion rolled back.
  // If no notification succeeded, tell the LMS to undo the conversion for all of them.
  // The result of the conversion is recorded for each user.
  private void notifyLMSOfUserConversion(Id integrationId, Set<String> lmsUserNames,
                  Map<String, String> lmsUserNameVsUserName, Map<String, MigrationUserVO> userNameVsMigrationUserVOMap)
  {
    // Notify LMS and collect status for all users
    MigrationProvider migrationProvider = getMigrationProvider(integrationId);
    BbResourceBundle bundle = getIntegrationResourceBundle();
    // The key set of this result map comes from the provider, and every key is looked up in
    // lmsUserNameVsUserName. A name that was never saved would give null there.
    Map<String, Boolean> results = notifyLMSForConversionStatus(migrationProvider, lmsUserNames, true);
    
    // This stays true only if no user reports success, including the case where the result map is
    // empty.
    boolean rollbackAll = true;

    for (Map.Entry<String, Boolean> result : results.entrySet()) 
    {
      String notifiedUser = result.getKey();
      String userName = lmsUserNameVsUserName.get(notifiedUser);
      MigrationUserVO migrationUserVO = userNameVsMigrationUserVOMap.get(userName);
      User reportUserVO = migrationUserVO.getThisUser(); 

      if(result.getValue())
      {
        rollbackAll = false;
        _migrationResults.add(new LmsUserConversionResult(userName, true, bundle.getString("action.conversion.success.msg",
                        userName)));
        _auditLog.logAudit("Success " + reportUserVO.getUserName());
      }
      else
      {
        try
        {
          // Restore the original data source before undoing the conversion
          if(_changeDataSource)
            reportUserVO.setDataSourceId(migrationUserVO.getOldDataSourceId());
          
          undoConversionForConvertedUser(reportUserVO, migrationUserVO);
          
          _migrationResults.add(new LmsUserConversionResult(reportUserVO.getUserName(), false, bundle
                          .getString("rollback.because.of.notification.failure")));
          _auditLog.logAudit("Successfully roll back user conversion for: " + reportUserVO.getUserName());
        }
        catch (Exception e)
        {
          _auditLog.logAudit("Fail to roll back conversion for user: " + userName, e);
          // The result is marked true because the conversion stays in place when the rollback
          // fails.
          _migrationResults.add(new LmsUserConversionResult(reportUserVO.getUserName(), true, bundle
                  .getString("cannot.rollback.converted.user")));
          getApplicationLog().logError("Fail to roll back conversion for: " + userName + ":" + " Unable to undo conversion. ", e);
        }
      }
    }

    if (rollbackAll) // No notification succeeded... tell the LMS to roll back
    {
      // The undo request goes to every name in lmsUserNames, and its result is ignored.
      notifyLMSForConversionStatus(migrationProvider, lmsUserNames, false);
    }
  }

  
  /*
   * Add user to Blackboard
   */
  private void addMigratedUserToLmsIntegration(final User thisUser, final MigrationUserVO migrationUserVO)
                  throws ValidationException, PersistenceException
  {
    LogServiceFactory.getInstance().logDebug("Migrating users to AS: " + migrationUserVO.getUserId());

    // Saving the user and linking the hidden integration share one transaction, so a failure
    // leaves neither change committed.
    ConnectionManager.getDefaultInstance().performTransaction(
                    new DatabaseTransaction("LmsIntegrationManager.addMigratedUsersToLmsIntegration")
                    {
                      @Override
                      public void run(Connection con) throws PersistenceException, ValidationException
                      {
                        UserDbPersister.Default.getInstance().persist(thisUser);
                        UserLmsIntegration userLmsIntegration = new UserLmsIntegration();
                        userLmsIntegration.setUserId(migrationUserVO.getUserId());
                        // The user is linked to the hidden integration id. That link is what
                        // removeHiddenASIntegration later looks up and deletes.
                        userLmsIntegration.setLmsIntegrationId(migrationUserVO.getHiddenLmsIntegrationId());
                        userLmsIntegration.setLmsUsername(migrationUserVO.getLmsUserName());
                        userLmsIntegration.setSourcedidSource(migrationUserVO.getSourcedIdSource());
                        userLmsIntegration.setSourcedidId(migrationUserVO.getSourcedIdId());
                        _userIntegrationMgr.saveUserIntegration(userLmsIntegration);
                      }
                    }, true);
  }


  /**
   * For a converted user whose LMS notification failed, save the user record and remove the hidden integration.
   * @param thisUser
   * @param migrationUserVO
   * @throws ValidationException
   * @throws PersistenceException
   */
  private void undoConversionForConvertedUser(final User thisUser, final MigrationUserVO migrationUserVO)
                  throws ValidationException, PersistenceException
  {

    LogServiceFactory.getInstance().logDebug("Migrating users to AS: " + migrationUserVO.getUserId());

    // The persist and the removal of the hidden link commit together. If no hidden link is found,
    // the exception aborts the persist as well.
    ConnectionManager.getDefaultInstance().performTransaction(
                    new DatabaseTransaction("LmsIntegrationManager.addMigratedUsersToLmsIntegration")
                    {
                      @Override
                      public void run(Connection con) throws PersistenceException, ValidationException
                      {
                        // Undo all the changes done for a successful conversion
                        UserDbPersister.Default.getInstance().persist(thisUser);
                        
                        removeHiddenASIntegration(migrationUserVO);
                      }
                    }, true);
  }
  
  private void removeHiddenASIntegration(MigrationUserVO migrationVO) throws PersistenceException
  {
    UserLmsIntegration userLmsIntegration = _userIntegrationMgr.getUserLmsIntegrationByUserId(getHiddenIntegrationId(),
                    migrationVO.getUserId());
    
    if(null == userLmsIntegration){
      // This is thrown inside the transaction, so the caller's catch records it as a failed
      // rollback.
      throw new IntegrationException("Could not find user");
    }

    UserLmsIntegrationDbPersister.Default.getInstance().deleteById(userLmsIntegration.getId());
  }


	

  /**
   * Record the user name successfully added to AS and return the list
   * 
   * @param integrationId
   * @param userNames
   * @param userNameVsMigrationUserVO
   * @param lmsUserNameVsPassword
   * @param lmsUserNameVsUserNameMap
   * @return the LMS user names of the users successfully converted
   * @throws PersistenceException
   */
  private Set<String> migrateUsersPerIntegration(Id integrationId, List<String> userNames,
                  Map<String, MigrationUserVO> userNameVsMigrationUserVO,
                  Map<String, UserPasswordXO> lmsUserNameVsPassword, Map<String, String> lmsUserNameVsUserNameMap)
                  throws PersistenceException
  {
    BbResourceBundle bundle = getIntegrationResourceBundle();
    Map<String, Id> sourcedIdSourceVsDataSrcIdMap = new HashMap<String, Id>();
    Set<String> lmsUserNamesForSuccessfulConversion = new HashSet<String>();

    LmsIntegration lmsInt = LmsIntegrationManagerFactory.getInstance().getIntegrationById(integrationId);
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    // Users are added to a domain only if one matches the institution Glcid. Without a match,
    // conversion still goes ahead and only a warning is logged.
    Domain domain = domainMgr.getDomainByBatchUid(lmsInt.getInstitutionGlcid());
    UserCollection userCollection = null;
    
    if(null != domain)
    {
      userCollection = domain.getUserCollection();
    }
    else
    {
      _auditLog.logWarning("Could not find domain with batch_uid" + lmsInt.getInstitutionGlcid());
    }
    
    for (String userName : userNames)
    {
      MigrationUserVO migrationUserVO = userNameVsMigrationUserVO.get(userName);
      User user = migrationUserVO.getThisUser();
      String lmsUserName = migrationUserVO.getLmsUserName();
      // This is null if the LMS returned no entry for this LMS user name. The value is passed on
      // to the converter as it is.
      migrationUserVO.setPassword(lmsUserNameVsPassword.get(lmsUserName));
      migrationUserVO.setHiddenLmsIntegrationId(getHiddenIntegrationId());
      // Remember the current data source so it can be restored on rollback
      migrationUserVO.setOldDataSourceId(user.getDataSourceId());
      // convert LMS password to app server's format of storing passwords
      user.setPassword(UserPasswordHelper.convertUserPassword(migrationUserVO.getPassword()));
      
      //Change the data source to new one
      if(_changeDataSource)
      {
        String sourcedIdSourceKey = migrationUserVO.getSourcedIdSource();
        Id dataSrcId = sourcedIdSourceVsDataSrcIdMap.get(sourcedIdSourceKey);
        
        // Data sources are cached per sourcedId source within this integration, so each source key
        // is loaded or created only once.
        if(dataSrcId == null)
        {
          // A failed data source lookup is recorded as a failure for this user only.
          try
          {
            dataSrcId = loadOrCreateDataSource(sourcedIdSourceKey);
          }
          catch (IntegrationException e)
          {
            _migrationResults.add(new LmsUserConversionResult(user.getUserName(), false, bundle
                            .getString("cannot.update.user.record")));
            _auditLog.logAudit("Conversion failed for: " + user.getUserName() + ": "
                            + "Unable to update user record for this user.", e);
            getApplicationLog().logError("Conversion failed for: " + user.getUserName() + ": "
                            + "Unable to update user record for this user.", e);
            continue;
          }
          sourcedIdSourceVsDataSrcIdMap.put(sourcedIdSourceKey, dataSrcId);
        }
  
        user.setDataSourceId(dataSrcId);
      }
  
      // Make records to the database, try saving the users.
      try
      {
        addMigratedUserToLmsIntegration(user, migrationUserVO);
        // The mapping is recorded only after the transaction succeeds, so notification and
        // rollback see only users that were saved.
        lmsUserNameVsUserNameMap.put(lmsUserName, userName);
        lmsUserNamesForSuccessfulConversion.add(lmsUserName);
        
        // Add the user to the domain's user collection
        if(null != userCollection)
        {
          userCollection.addUser(user.getUserName());
          userCollection.setCheckList(true);
        }
      }
      catch (Exception e)
      { 
        
        // A failed save leaves this user out of the returned set, so the LMS is never notified
        // about it.
        _migrationResults.add(new LmsUserConversionResult(user.getUserName(), false, bundle
                        .getString("cannot.update.user.record")));
        _auditLog.logAudit("Conversion failed for: " + user.getUserName() + ": "
                        + "Unable to update user record for this user.", e);
        getApplicationLog().logError("Conversion failed for: " + user.getUserName() + ": "
                        + "Unable to update user record for this user.", e);
        
      }
    }
    
    if(null != domain)
    {
      // Save the domain with the added users
      domainMgr.saveDomain(domain);
    }

    return lmsUserNamesForSuccessfulConversion;
  }


  /**
   * Create or use an existing data source for converted users
   * @param sourcedIdSourceKey
   * @return the data source id
   */
  private Id loadOrCreateDataSource(String sourcedIdSourceKey)
  {
    try
    {
      return DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(sourcedIdSourceKey);
    }
    catch (Exception e)
    {
      // Any failure is wrapped, so callers see only an unchecked IntegrationException.
      throw new IntegrationException("Unexpected exception for data source " + sourcedIdSourceKey, e);
    }
  }

  /**
   * Returns true if the feature is suppored
   * 
   * @param integrationId
   * @param feature
   * @return whether the integration supports the feature
   */
  private boolean isFeatureSupportedForIntegration(Id integrationId, SupportProvider.Feature feature)
  {
    SupportProvider provider = getSupportProvider(integrationId);

    return provider.isFeatureSupported(feature);
  }

  /**
   * Log the failed conversion in a batch since the AS userName is known
   * 
   * @param userNameList
   * @param errorMsg
   *          - error to report
   */
  private void logFailedConversionInBatch(List<String> userNameList, String errorMsg)
  {
    for (String userName : userNameList)
    {
      _auditLog.logAudit("Failed to convert " + userName);
      // The bundle key is looked up for every user, so errorMsg must be a key in the "integration"
      // bundle.
      _migrationResults.add(new LmsUserConversionResult(userName, false, getIntegrationResourceBundle()
                      .getString(errorMsg)));
    }
  }

  /**
   * Pass the LMS user name and return a result map with the user password
   * 
   * @param provider
   * @param lmsUserName
   * @return the passwords by LMS user name, or null if they could not be retrieved
   */
  private Map<String, UserPasswordXO> getLmsUserNameVsPasswordMap(MigrationProvider provider, Set<String> lmsUserName)
  {
    try
    {
      return provider.getUserPasswords(lmsUserName, _auditLog);
    }
    catch (Exception e)
    {
      // Null is the signal that the caller uses to skip the whole integration.
      return null;
    }
  }

  /**
   * Return the integration resource bundle
   * 
   * @return the resource bundle used by this module
   */
  private BbResourceBundle getIntegrationResourceBundle()
  {
    return BundleManagerFactory.getInstance().getBundle(BUNDLE_NAME);
  }



  /**
   * Load the users and their LMS integrations and group them by integration
   * @param convertingUsers
   * @param userNameVsMigrationUserVOMap
   * @param integrationIdVsUserName
   * @return the LMS user names by integration id
   */
  private Map<Id, Set<String>> prepareUsersForMigration(Set<String> convertingUsers,
                  Map<String, MigrationUserVO> userNameVsMigrationUserVOMap, Map<Id, List<String>> integrationIdVsUserName)
                  throws PersistenceException
  {
    Map<Id, Set<String>> integrationIdVsLmsUserName = new HashMap<Id, Set<String>>();
    UserLmsIntegration userLmsIntegrationVO = null;
    int index = 0;
    User convertingUser;


    for (String userName : convertingUsers)
    {
      convertingUser = null;

      try
      {
        // If loadByUserName throws, convertingUser stays null, and the catch block uses that to
        // tell a missing user from a missing integration.
        convertingUser = UserDbLoader.Default.getInstance().loadByUserName(userName);
        userLmsIntegrationVO = LmsIntegrationDbLoader.Default.getInstance().getMigrationUserVOByUserId(
                        convertingUser.getId());
      }
      catch (KeyNotFoundException e)
      {
        // If the user record itself could not be loaded, report a failure
        if (convertingUser == null)
        {
          _migrationResults.add(new LmsUserConversionResult(userName, false, getIntegrationResourceBundle()
                          .getString("cannot.retrieve.user.record")));
          _auditLog.logAudit("Fail to convert " + userName + "  - Unable to retrieve user record from the users table", e);
          continue;
        }
        else
        { // if you got a user object from User table but not for the migration userVO then this user must have been
          // converted previously or is not integrated. Add this to the success list
          _migrationResults.add(new LmsUserConversionResult(userName, true, getIntegrationResourceBundle().getString(
                          "action.conversion.success.msg", userName)));
          _auditLog.logAudit("Success: " + userName
                          + "  may have already been converted or this user is not an integrated user");
          continue;
        }
      }

      // A name with no LMS mapping is reported as successful here.
      if (userLmsIntegrationVO == null)
      {
        // if this user does not have any LMS mapping--cannot be converted. Might be native
        _migrationResults.add(new LmsUserConversionResult(userName, true, getIntegrationResourceBundle().getString(
                        "action.conversion.success.msg", userName)));
        _auditLog.logAudit("Success: " + userName + " appears to be a native user");
        continue;
      }

      MigrationUserVO migrationUserVO = new MigrationUserVO(userLmsIntegrationVO.getUserId(),
                      userLmsIntegrationVO.getLmsIntegrationId(), userLmsIntegrationVO.getLmsUsername(),
                      userLmsIntegrationVO.getSourcedidSource(), userLmsIntegrationVO.getSourcedidId());

      migrationUserVO.setThisUser(convertingUser);

      // Users are grouped by their current integration: LMS names go to the provider and AS names
      // go to reporting.
      if (integrationIdVsLmsUserName.containsKey(migrationUserVO.getCurrLmsIntegrationsId()))
      {
        integrationIdVsLmsUserName.get(migrationUserVO.getCurrLmsIntegrationsId()).add(migrationUserVO.getLmsUserName());
      }
      else
      {
        Set<String> subsetLmsUserNames = new HashSet<String>();
        subsetLmsUserNames.add(migrationUserVO.getLmsUserName());
        integrationIdVsLmsUserName.put(migrationUserVO.getCurrLmsIntegrationsId(), subsetLmsUserNames);
      }
      if (integrationIdVsUserName.containsKey(migrationUserVO.getCurrLmsIntegrationsId()))
      {
        integrationIdVsUserName.get(migrationUserVO.getCurrLmsIntegrationsId()).add(userName);
      }
      else
      {
        List<String> subsetUserNames = new ArrayList<String>();
        subsetUserNames.add(userName);
        integrationIdVsUserName.put(migrationUserVO.getCurrLmsIntegrationsId(), subsetUserNames);
      }

      userNameVsMigrationUserVOMap.put(userName, migrationUserVO);
      // index is counted but never read.
      index++;
    }

    // integrationIdVsUserName gains an entry whenever userNameVsMigrationUserVOMap does, so with
    // the code shown this condition never holds.
    if ((integrationIdVsUserName == null || integrationIdVsUserName.size() <= 0)
                    && userNameVsMigrationUserVOMap.size() > 0)
    {

      for (String resultUser : convertingUsers)
      {
        _migrationResults.add(new LmsUserConversionResult(resultUser, true, getIntegrationResourceBundle().getString(
                        "action.conversion.success.msg", resultUser)));
        _auditLog.logAudit("Success: " + resultUser + " appears to be a native user");
      }
    }

    return integrationIdVsLmsUserName;
  }



  /**
   * Returns a list of group of users from a main user list. Each group is only kept to a maximum size of constant.
   * @param userNames
   * @return the groups of user names
   */
  private List<Set<String>> divideUserListsToSmallerGroups(Set<String> userNames)
  {
    List<Set<String>> groups = new ArrayList<Set<String>>();
    Set<String> currentGroup = null;
    int userIndex = 0;

    for (String userName : userNames)
    {
      // A new group starts on the first name and then every 300 names, because userIndex is tested
      // before it is incremented. With 301 names, indices 0 and 300 open groups, giving one group
      // of 300 and one group of 1. An empty input set returns an empty list, and execute then does
      // nothing.
      if (null == currentGroup || ( (userIndex++) % CONVERSION_GROUP_SIZE == 0 ))
      {
        currentGroup = new HashSet<String>();
        groups.add(currentGroup);
      }

      currentGroup.add(userName);
    }

    return groups;
  }

  /**
   * If status is true, then try notifying the LMS of the new converted users.
   * If status is false, then notify the LMS to rollback the conversion.
   * The LMS's response should come along in a Map<String ccids,Boolean isSuccessfulConversion>
   * @param migrationProvider
   * @param lmsUserNames
   * @param status 
   * @return the notification result per LMS user name
   */
  private Map<String, Boolean> notifyLMSForConversionStatus(MigrationProvider migrationProvider,
                  Set<String> lmsUserNames, boolean status)
  {
    Map<String, Boolean> results;

    try
    {
      results = migrationProvider.markUsersConverted(lmsUserNames, status, _auditLog);
    }
    catch (IntegrationException ie)
    {
      _auditLog.logAudit("Unexpected exception while notifying LMS of user conversion: all conversion must roll back",
                      ie);
      // If the provider throws, every user in the request is marked as failed, which leads the
      // caller to roll back all of them.
      results = new HashMap<String, Boolean>();

      for (String user : lmsUserNames)
      {
        results.put(user, false);
      }

      getApplicationLog().logError("Unexpected exception while notifying LMS of user conversion", ie);
    }
    return results;
  }
	
	/**
	 * This is protected so a subclass can supply a different provider.
	 */
	protected MigrationProvider getMigrationProvider(Id integrationId)
	{
		return LmsProviderFactory.getMigrationProvider(integrationId);
	}

	
	protected SupportProvider getSupportProvider(Id integrationId)
	{
	  return LmsProviderFactory.getSupportProvider(integrationId);
  }
}
