package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerEx;
import blackboard.platform.integration.service.CourseIntegrationManagerExFactory;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManager;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.UserManager;
import blackboard.platform.user.UserManagerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Removes an LMS integration together with its users and courses according to
 * the given options.
 *
 */
public class LmsIntegrationRemover
{
    /* members passed in as arguments */
    private LmsIntegrationManagerEx _lmsIntMgr;
    protected Id _integrationId;
    private LmsIntegrationManagerEx.RemoveIntegrationUsers _usersOption;
    private LmsIntegrationManagerEx.RemoveIntegrationCourses _coursesOption;

    /**
     * Save args to class variables and remove the integration. Catch any unexpected exceptions
     * and wrap them into an IntegrationException.
     * @param lmsIntMgr an instance of LmsIntegrationManagerEx
     * @param integrationId Id of the integration instance to be removed
     * @param usersOption indicate what to do with users that are no longer connected to other integrations
     * @param coursesOption indicate what to do with courses connected to this integration
     */
    void execute(LmsIntegrationManagerEx lmsIntMgr, Id integrationId,
        LmsIntegrationManagerEx.RemoveIntegrationUsers usersOption,
        LmsIntegrationManagerEx.RemoveIntegrationCourses coursesOption)
    {
        _lmsIntMgr = lmsIntMgr;
        _integrationId = integrationId;
        _usersOption = usersOption;
        _coursesOption = coursesOption;

        try
        {
            // Users are handled before courses and the integration row is deleted last, so any
            // failure while handling users or courses throws before the integration itself is
            // removed.
            handleUsers();
            handleCourses();
            removeIntegration();
        }
        catch (IntegrationException e)
        {
            // IntegrationException is rethrown unchanged so it is not wrapped a second time by the
            // generic handler below.
            throw e;
        }
        catch (Exception e)
        {
            // Every other exception, checked or not, leaves this method as an
            // IntegrationException, so callers only need to handle that one type.
            throw new IntegrationException("Unexpected exception", e);
        }
    }

    /**
     * Get lists of integration users sorted according to connected integration count and
     * convertability. Then handle them according to the value of _usersOption.
     * @throws Exception see sub-method signatures
     */
    private void handleUsers()
        throws Exception
    {
        List<Id> singleIntegrationUsers;
        List<Id> multipleIntegrationUsers;
        List<Id> disabledIntegrationUsers;

        singleIntegrationUsers = new ArrayList<Id>();
        multipleIntegrationUsers = new ArrayList<Id>();
        disabledIntegrationUsers = new ArrayList<Id>();
        getIntegrationUsers(singleIntegrationUsers,
            multipleIntegrationUsers, disabledIntegrationUsers);

        handleSingleIntegrationUsers(singleIntegrationUsers);
        handleMultipleIntegrationUsers(multipleIntegrationUsers);
        handleDisabledUsers(disabledIntegrationUsers);
    }

    /**
     * Sort integration users into 3 sets according to whether or not they are currently connected to other integrations.
     * Users are only treated as single integration users if the provider supports user conversion.
     * @param singleIntegrationUsers list to be filled with users only connected to one integration
     * @param multipleIntegrationUsers list to be filled with users connected to more than one integration
     * @param disabledIntegrationUsers list to be filled with disabled users of this integration
     * @throws PersistenceException if a problem occurs while trying to determine which integrations users are currently connected to
     */
    private void getIntegrationUsers(List<Id> singleIntegrationUsers,
        List<Id> multipleIntegrationUsers, List<Id> disabledIntegrationUsers)
        throws PersistenceException
    {
        SupportProvider supportProvider = getSupportProvider();
        boolean canConvertUsers =
            supportProvider.isFeatureSupported(SupportProvider.Feature.ConvertUser);

        UserLmsIntegrationDbLoader userLmsLoader = UserLmsIntegrationDbLoader.Default.getInstance();
        List<Id> disabledUsers = userLmsLoader.getDisabledIntegrationUsers(_integrationId);
        Map<Id, Integer> integrationCounts = userLmsLoader.getUserIntegrationCount(_integrationId);
        for (Map.Entry<Id, Integer> integrationCount : integrationCounts.entrySet())
        {
            Id userId = integrationCount.getKey();
            // The disabled check comes first, so a disabled user is always disconnected with a
            // warning, whatever its integration count.
            if (disabledUsers.contains(userId))
            {
                disabledIntegrationUsers.add(userId);
            }
            else if ((integrationCount.getValue() <= 1) && canConvertUsers)
            {
                singleIntegrationUsers.add(userId);
            }
            else
            {
                multipleIntegrationUsers.add(userId);
            }
        }
    }

    /**
     * Take action on users who have only been connected to a single integration.
     * Only delete or convert if the provider supports it.
     * @param singleIntegrationUsers users connected to only one integration
     * @throws PersistenceException thrown from subroutines
     */
    private void handleSingleIntegrationUsers(List<Id> singleIntegrationUsers)
        throws PersistenceException
    {
        switch(_usersOption)
        {
        case IgnoreUsers:
            if (singleIntegrationUsers.size() > 0)
            {
                // With IgnoreUsers the removal is refused if any single integration user remains;
                // multiple-integration and disabled users do not block it.
                throw new PersistenceException("Attempting to remove an integration that still has users");
            }
            break;
        case DeleteUsers:
            deleteSingleIntegrationUsers(singleIntegrationUsers);
            break;
        case ConvertUsers:
            convertSingleIntegrationUsers(singleIntegrationUsers);
            break;
        }
    }

    /**
     * Delete "single integrated" users if the provider allows it.
     * @param singleIntegrationUsers  list of users connected to a single integration
     * @throws PersistenceException thrown by remove users if there is an error finding or persisting a course or user
     * @throws KeyNotFoundException thrown by remove users if there is an error finding or persisting a course or user
     */
    private void deleteSingleIntegrationUsers(List<Id> singleIntegrationUsers)
        throws PersistenceException, KeyNotFoundException
    {
        SupportProvider supportProvider = getSupportProvider();
        // This repeats the ConvertUser check made while sorting; when the feature is unsupported
        // the list is already empty here.
        if (supportProvider.isFeatureSupported(SupportProvider.Feature.ConvertUser))
        {
            UserManager userManager = UserManagerFactory.getInstance();
            userManager.removeUsers(singleIntegrationUsers);
        }
    }

    /**
     * Convert users who are connected to a single integration.
     * @param singleIntegrationUsers users connected to only one integration
     * @throws PersistenceException unexpected error converting user
     */
    private void convertSingleIntegrationUsers(List<Id> singleIntegrationUsers)
        throws PersistenceException
    {
        UserIntegrationManagerEx userIntMgr = getUserIntegrationManager();

        UserDbLoader userLoader = UserDbLoader.Default.getInstance();
        Set<String> usersToConvert = new HashSet<String>();
        for (Id userId : singleIntegrationUsers)
        {
            // Conversion works on user names, so each Id is loaded to get its name; the Set drops
            // duplicate names.
            User user = userLoader.loadById(userId);
            usersToConvert.add(user.getUserName());
        }

        /* convert the users */
        Log auditLog = LogServiceFactory.getInstance();
        // The false argument is passed the same way as in the other removeUserFromLmsIntegration
        // and conversion calls in this class.
        Set<LmsUserConversionResult> conversionResult = userIntMgr.convertUsers(usersToConvert, auditLog, false);

        /* every requested user must appear in the result as converted */
        for (LmsUserConversionResult userResult : conversionResult)
        {
            // One unconverted result stops the whole removal, and users converted earlier in the
            // set stay converted.
            if (!userResult.isConverted())
            {
                throw new IntegrationException("Failed to convert " + userResult.getUserName());
            }
            // Each name that is reported converted is taken out of the set. Whatever is left
            // afterwards was never reported back at all.
            usersToConvert.remove(userResult.getUserName());
        }
        // Example: three names requested and two results returned, both converted, leaves one name
        // here, so the removal fails.
        if (usersToConvert.size() > 0)
        {
            throw new IntegrationException("Some users were not converted");
        }
    }

    /**
     * Remove integration value from user. Do not convert user.
     * @param multipleIntegrationUsers users who are connected to multiple integrations
     */
    private void handleMultipleIntegrationUsers(List<Id> multipleIntegrationUsers)
    {
        UserIntegrationManager userIntMgr = getUserIntegrationManager();

        for (Id userId : multipleIntegrationUsers)
        {
            userIntMgr.removeUserFromLmsIntegration(userId, _integrationId, false);
        }
    }

    /**
     * Remove integration value from disabled users and write a message to the log.
     * @param disabledIntegrationUsers disabled users of this integration
     */
    private void handleDisabledUsers(List<Id> disabledIntegrationUsers)
    {
        /* always disconnect disabled users from the integration */
        UserIntegrationManager userIntMgr = getUserIntegrationManager();
        Log log = LogServiceFactory.getInstance();
        for (Id userId : disabledIntegrationUsers)
        {
            log.logWarning("Disabled user " + userId.toExternalString() +
                " has been disconnected from integration " + _integrationId.toExternalString() +
                " during integration deletion");

            userIntMgr.removeUserFromLmsIntegration(userId, _integrationId, false);
        }
    }

    /**
     * Take the appropriate action on the different types of courses associated with this integration.
     * Courses are classified as Native (not integrated), Integrated (and connected to an integration
     * instance) or disabled (integrated and now disconnected from an integration instance).
     * @throws Exception see sub-method signatures
     */
    private void handleCourses()
        throws Exception
    {
        List<CourseLmsIntegration> nativeCourses;
        List<CourseLmsIntegration> integratedCourses;
        List<CourseLmsIntegration> disabledCourses;

        nativeCourses = new ArrayList<CourseLmsIntegration>();
        integratedCourses = new ArrayList<CourseLmsIntegration>();
        disabledCourses = new ArrayList<CourseLmsIntegration>();
        getNativeAndIntegratedCourses(nativeCourses, integratedCourses, disabledCourses);

        handleNativeCourses(nativeCourses);
        handleIntegratedCourses(integratedCourses);
        handleDisabledCourses(disabledCourses);
    }

    /**
     * Sort this integration courses into three different sets: native (not integrated), integrated
     * and disabled (integrated but disconnected from the integration instance).
     * @param nativeCourses list to be filled with native courses
     * @param integratedCourses list to be filled with integrated courses associated with this integration
     * @param disabledCourses list to be filled with disabled courses no longer associated with the integration
     */
    private void getNativeAndIntegratedCourses(List<CourseLmsIntegration> nativeCourses,
        List<CourseLmsIntegration> integratedCourses, List<CourseLmsIntegration> disabledCourses)
    {
        CourseLmsIntegrationDAO courseLmsDao = CourseLmsIntegrationDAO.get();
        List<Id> integrationDisabledCourses = courseLmsDao.getDisabledIntegrationCourses(_integrationId);
        List<CourseLmsIntegration> courseLmsList = courseLmsDao.loadByIntegrationId(_integrationId);
        for (CourseLmsIntegration courseLmsInt: courseLmsList)
        {
            // A converted link counts as native no matter what its disabled state is, so only
            // unconverted links are checked against the disabled list.
            if (courseLmsInt.isConverted())
            {
                nativeCourses.add(courseLmsInt);
            }
            else
            {
                if (integrationDisabledCourses.contains(courseLmsInt.getCourseId()))
                {
                    disabledCourses.add(courseLmsInt);
                }
                else
                {
                    integratedCourses.add(courseLmsInt);
                }
            }
        }
    }

    /**
     * Remove any association between native courses and this integration.
     * @param nativeCourses native courses associated with this integration
     */
    private void handleNativeCourses(List<CourseLmsIntegration> nativeCourses)
    {
        CourseLmsIntegrationDAO courseLmsDao = CourseLmsIntegrationDAO.get();
        for (CourseLmsIntegration courseLmsInt : nativeCourses)
        {
            // Only the link row is deleted; the native course itself stays.
            courseLmsDao.deleteById(courseLmsInt.getId());
        }
    }

    /**
     * Take the appropriate action on the separate integrated (not disabled) courses associated with this integration.
     * @param integratedCourses courses currently integrated with this integration
     * @throws Exception exceptions thrown by subroutines
     */
    private void handleIntegratedCourses(List<CourseLmsIntegration> integratedCourses)
        throws Exception
    {
        switch(_coursesOption)
        {
        case IgnoreCourses:
            if (integratedCourses.size() > 0)
            {
                // With IgnoreCourses only integrated courses block removal; native links and
                // disabled courses are still processed.
                throw new PersistenceException("Attempting to remove an integration that still has courses");
            }
            break;
        case DeleteCourses:
            deleteIntegratedCourses(integratedCourses);
            break;
        case ConvertCourses:
            convertedIntegratedCourses(integratedCourses);
            break;
        }
    }

    /**
     * Delete courses from the system which were associated with the LMS integration instance.
     * @param integratedCourses list of courses associated with this integration
     * @throws KeyNotFoundException thrown by CourseManager.remove
     * @throws PersistenceException thrown by CourseManager.remove
     * @throws IOException thrown by CourseManager.remove
     * @throws FileSystemException thrown by CourseManager.remove
     */
    private void deleteIntegratedCourses(List<CourseLmsIntegration> integratedCourses)
        throws KeyNotFoundException, PersistenceException, IOException, FileSystemException
    {
        CourseManager courseMgr = CourseManagerFactory.getInstance();
        for (CourseLmsIntegration courseLmsInt: integratedCourses)
        {
            courseMgr.remove(courseLmsInt.getCourseId());
        }
    }

    /**
     * Convert courses that were integrated to native Blackboard courses.
     * @param integratedCourses courses associated with the LMS integration instance
     * @throws KeyNotFoundException thrown by the course conversion
     * @throws PersistenceException atypical persistence exception
     */
    private void convertedIntegratedCourses(List<CourseLmsIntegration> integratedCourses)
        throws KeyNotFoundException, PersistenceException
    {
        Log auditLog = LogServiceFactory.getInstance();
        for (CourseLmsIntegration courseLmsInt : integratedCourses)
        {
            // skipContent is always false here, so content is always converted together with the
            // course.
            runConversion(courseLmsInt.getCourseId(), auditLog, false);
        }
    }

    /**
     * Convert integration data on disabled course section and set converted flag to true.
     * @param disabledCourses list of disabled courses associated with the integration that is being deleted
     * @throws Exception exceptions thrown by subroutines
     */
    private void handleDisabledCourses(List<CourseLmsIntegration> disabledCourses)
        throws Exception
    {
        Log auditLog = LogServiceFactory.getInstance();
        for (CourseLmsIntegration courseLmsInt : disabledCourses)
        {
            Id courseId = courseLmsInt.getCourseId();
            auditLog.logWarning("Disabled course " + courseId.toExternalString() +
                " has been disconnected from integration " + _integrationId.toExternalString() +
                " during integration deletion");

            // The link is marked converted and saved before the course row is updated, so disabled
            // courses become native without running runConversion.
            courseLmsInt.setInConversion(false);
            courseLmsInt.setConverted(true);
            getCourseIntegrationManager().saveCourseIntegration(courseLmsInt);
            CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
            CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
            // The loader is cast to its implementation to reach loadByIdIgnoreRowStatus, which
            // loads the course regardless of its row status.
            Course crs = ((CourseDbLoaderImpl) courseLoader).loadByIdIgnoreRowStatus(
                courseLmsInt.getCourseId());

            // The link's SourcedidSource is copied onto the course attributes so the value
            // survives once the course is no longer integrated.
            crs.getBbAttributes().setString(
                "SourcedidSource", courseLmsInt.getSourcedidSource());
            coursePersister.persist(crs);
        }
    }

    /**
     * Call this manager method to convert the course including epack and xlist conversion.
     * @param courseId the id of the course to convert
     * @param auditLog a Blackboard audit log
     * @param skipContent convert but skip content
     * @throws PersistenceException atypical persistence exception
     */
    private void runConversion(Id courseId, Log auditLog, boolean skipContent)
    throws PersistenceException
    {
        CourseIntegrationManagerEx courseIntMgr = getCourseIntegrationManager();
        courseIntMgr.convertCourse(courseId, auditLog,
        CourseIntegrationManagerEx.CourseConversionOption.ConvertEpack,
        CourseIntegrationManagerEx.CourseConversionOption.ConvertXlist,
        CourseIntegrationManagerEx.CourseConversionOption.KeepDataSource,
        skipContent ? CourseIntegrationManagerEx.CourseConversionOption.SkipContent : null);
    }

    /**
     * Use transaction to
     * - fire integration deleted events to notify plugins
     * - make the integration role removable
     * - delete tab modules
     * - delete integration
     * - delete tab
     * @throws Exception transaction exception thrown by ConnectionManager
     */
    protected void removeIntegration()
        throws Exception
    {
        // All the steps below run in one transaction, passed with a true flag, so the role,
        // modules, integration row and tab are changed together.
        ConnectionManager.getDefaultInstance().performTransaction(
            new DatabaseTransaction(getClass().getName())
        {
            @Override
            public void run(Connection con) throws PersistenceException
            {
                LmsTabModuleManager tabModuleManager = LmsTabModuleManagerFactory.getInstance();
                // The integration is loaded before its row is deleted so its role and tab ids can
                // still be read afterwards.
                LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance()
                    .getIntegrationById(_integrationId);

                // notify plugins that the integration was deleted
                for (IntegrationEventListener listener : _lmsIntMgr.getEventListeners())
                {
                    // Listeners are told about the deletion inside the transaction, before
                    // anything is deleted; a listener exception ends the transaction.
                    listener.integrationDeleted(integration.getId());
                }

                makeIntegrationRoleRemovable(integration);
                tabModuleManager.deleteModules(integration.getId());
                // The tab id was read from the loaded integration, so the tab is deleted after the
                // integration row that refers to it.
                LmsIntegrationDbPersister.Default.getInstance().deleteById(_integrationId);
                tabModuleManager.deleteTab(integration.getTabId());
            }
        }, true);
    }

    /**
     * Lookup this integration's portal role. If the role is non-Null then set its
     * IsRemovable attribute true.
     * @param integration integration with a role to be removed
     * @throws PersistenceException atypical database exception
     */
    private void makeIntegrationRoleRemovable(LmsIntegration integration)
        throws PersistenceException
    {
        try
        {
            PortalRole role = PortalRoleDbLoader.Default.getInstance()
                .loadById(integration.getRoleId());

            // A null role needs no change, so the method simply returns.
            if (null == role) { return; }

            // make role removable so we can remove it.
            role.setIsRemovable(true);
            PortalRoleDbPersister.Default.getInstance().persist(role);
        }
        catch(KeyNotFoundException e)
        {
            // A role that does not exist is only logged, so the integration removal still goes
            // ahead.
            LogServiceFactory.getInstance().logError("Unexpected exception", e);
            // do not delete portal role if it doesn't exist...
        }
        catch (ValidationException e)
        {
            // A ValidationException from persist is wrapped because the transaction's run method
            // may only throw PersistenceException.
            throw new PersistenceException(e);
        }
    }

    /**
     * get the singleton CourseIntegrationManagerEx instance...
     * @return a CourseIntegrationManagerEx instance
     */
    protected CourseIntegrationManagerEx getCourseIntegrationManager()
    {
        return CourseIntegrationManagerExFactory.getInstance();
    }

    /**
     * get the singleton UserIntegrationManagerEx instance...
     * @return a UserIntegrationManagerEx instance
     */
    protected UserIntegrationManagerEx getUserIntegrationManager()
    {
        return UserIntegrationManagerExFactory.getInstance();
    }

    /**
     * get the Support provider for this integration
     * @return a SupportProvider instance
     */
    protected SupportProvider getSupportProvider()
    {
        SupportProvider supportProvider =
            LmsProviderFactory.getSupportProvider(_integrationId);
        return supportProvider;
    }


}
