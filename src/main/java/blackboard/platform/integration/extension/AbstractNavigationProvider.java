package blackboard.platform.integration.extension;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.provider.NavigationProvider;

/**
 * Defines the methods supported to get the LMS navigation URLs used in Bb Learn.
 */
public abstract class AbstractNavigationProvider extends AbstractIntegrationProvider
                                                 implements NavigationProvider
{
    /**
     * Called when an LMS administrator has requested to add a course.
     *
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getAdminCourseAdd(String returnUrl)
    {
        // Unsupported by default. The return URL passed in is relative to the Bb Learn host and
        // ends with a slash, so an override can append to it directly.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when an LMS administrator has requested to edit a course.
     *
     * @param courseToEdit CourseLmsIntegration object for the course to be edited. It is assumed an
     *                     implementer is using the IDs of the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getAdminCourseEdit(CourseLmsIntegration courseToEdit, String returnUrl)
    {
        // Unsupported by default. An override should use the course object's LMS ids to build the
        // edit link.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when Bb Learn initiates user synch.
     *
     * @param courseToSynch CourseLmsIntegration object to be used to determine which course to jump
     *                      to in the LMS. It is assumed an implementer is using the IDs of the
     *                      object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getAdminCourseEnrollment(CourseLmsIntegration courseToSynch, String returnUrl)
    {
        // Unsupported by default, so user synch fails and control goes back to Bb Learn with a
        // failed request.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when an LMS administrator has requested to add a user.
     *
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getAdminUserAdd(String returnUrl)
    {
        // Unsupported by default. An override should return a URL relative to the web proxy.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when an LMS administrator has requested to edit a user.
     *
     * @param userToEdit UserLmsIntegration object for the user to be edited. It is assumed an
     *                   implementer is using the IDs of the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getAdminUserEdit(UserLmsIntegration userToEdit, String returnUrl)
    {
        // Unsupported by default. An override should use the user object's LMS ids to build the
        // edit link.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Requests a course link URL from the LMS. This URL is accessed when a Bb Learn user selects a
     * URL into the LMS from Bb Learn.
     *
     * @param courseToAccess CourseLmsIntegration object to be used to determine which course to
     *                       jump to in the LMS. It is assumed an implementer is using the IDs of
     *                       the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getCourseHome(CourseLmsIntegration courseToAccess, String returnUrl)
    {
        // Unsupported by default, so course links into the LMS fail until a subclass overrides
        // this.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called after an LMS password has expired. This passes the user to log in after receiving an
     * expired password error from the LMS.
     *
     * @param userWithExpiredPassword UserLmsIntegration object with which the expired password is
     *                                associated. It is assumed an implementer is using the IDs of
     *                                the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserChangeExpiredPassword(UserLmsIntegration userWithExpiredPassword, String returnUrl)
    {
        // Unsupported by default. This is called after the LMS reports an expired password, so
        // without an override the user cannot get to the change page.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when a regular user needs to change their password.
     *
     * @param user UserLmsIntegration object with which the user to change passwords is associated.
     *             It is assumed an implementer is using the IDs of the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserChangePassword(UserLmsIntegration user, String returnUrl)
    {
        // Unsupported by default, so a regular password change through the LMS fails.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Called when becoming integrated with the LMS and the LMS password must be changed. This URL
     * takes the user to log in after receiving an error from the LMS.
     *
     * @param user UserLmsIntegration object for the user for which the user is required to
     *             change their password. It is assumed an implementer is using the IDs of
     *             the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserForcedChangePassword(UserLmsIntegration user, String returnUrl)
    {
        // Unsupported by default. This is called during integration when the LMS demands a
        // password change.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Requests the URL representing to where a user is forwarded when they forget their password.
     *
     * @param user UserLmsIntegration object with which the forgotten password is associated. It is
     *             assumed an implementer is using the IDs of the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserForgotPassword(UserLmsIntegration user, String returnUrl)
    {
        // Unsupported by default, so the forgotten-password link fails.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Determines the URL to display when a user wishes to view their personal information. This may
     * pass through to Bb Learn, if Bb Learn is the authoritative source for this data.
     *
     * @param user UserLmsIntegration object for the user whose personal data is to be displayed. It
     *             is assumed an implementer is using the IDs of the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserEditPersonalInformation(UserLmsIntegration user, String returnUrl)
    {
        // Unsupported by default. An override may point back to Bb Learn when Bb Learn holds this
        // data.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Requests a URL to a portfolio in the LMS. This URL is accessed when a LMS user selects a URL
     * into a portfolio from the LMS.
     *
     * @param user UserLmsIntegration object to be used to determine which user is making the
     *             request. It is assumed an implementer is using the IDs of the object in the LMS
     *             database.
     * @param portfolioId The ID of the portfolio the user has selected. It is assumed an implementer
     *                    is using the IDs of the object in the LMS database.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserPortfolio(UserLmsIntegration user, String portfolioId)
    {
        // Unsupported by default. Unlike its siblings, this method takes a portfolio id instead of
        // a return URL.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Requests the URL representing to which a user is forwarded when they view their grades in a
     * course.
     *
     * @param courseToAccess CourseLmsIntegration object to be used to determine which course to
     *                       jump to in the LMS. It is assumed an implementer is using the IDs of
     *                       the object in the LMS database.
     * @param returnUrl URL relative to Bb Learn where content should return following user
     *                  navigation to the URL returned. By relative, this is because the URL passed
     *                  is relative to the Bb Learn hostname. This will end with a slash.
     * @return A relative URL to the web proxy. The LMS takes responsibility for parsing these
     *         values out of the link and storing them.
     * @throws IntegrationException If a value is not passed that can be acquired from the Bb Learn
     *         web proxy. When thrown, the LMS hands control back to Bb Learn and indicates to the
     *         requesting user that their request failed.
     */
    public String getUserViewCourseGrades(CourseLmsIntegration courseToAccess, String returnUrl)
    {
        // Unsupported by default, so the course grades link fails.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Converts a relative URL from Bb Learn into a URL the LMS understands. This can be useful for
     * CSS files and images. This implementation returns the URL unchanged.
     *
     * @param url The relative URL the LMS wishes to display in Bb Learn, without host or port
     *            information.
     * @return The modified URL to point into the LMS.
     */
    public String rewriteUrl(String url)
    {
        // Identity mapping: the URL is returned as given, with null kept as null.
        return url;
    }
}
