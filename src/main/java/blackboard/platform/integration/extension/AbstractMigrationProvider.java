package blackboard.platform.integration.extension;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.exchange.UserPasswordXO;
import blackboard.platform.integration.provider.MigrationProvider;
import blackboard.platform.log.Log;

import java.util.Map;
import java.util.Set;

/**
 * Defines the components of a migration provider.
 */
public abstract class AbstractMigrationProvider extends AbstractIntegrationProvider
                                                implements MigrationProvider
{
    /**
     * Tells Bb Learn to mark or unmark users as converted. The <code>isMigrating</code> parameter
     * indicates whether the specified users are actively migrating. <code>true</code> is passed if
     * the the users are about to be migrated, and <code>false</code> is passed if the users are
     * done migrating or the migration was not successful. Your implemenation must ensure the
     * following scenarios are supported:
     * <ul>
     * <li>The same user is marked as converted more than once. Your implementation should allow
     * multiple callers to set the integration conversion flag.</li>
     * <li>Multiple concurrent callers attempt marking the user as converted (<code>isMigrating</code>
     * is set to true) at the same time. Your implementation should enable safe locking and prevent
     * a user from being converted more than once. One approach is to use the <code>auditLog</code>
     * parameter for this purpose..</li>
     * <li>Users are unmarked as converted (<code>isMigrating</code> is set to false) without ever
     * being marked as converted in a previous call. In such cases, you should return a hash of the
     * user names with a value of true if you have no users in your LMS to unmark as being converted.</li>
     * <li>The same users are unmarked as converted (<code>isMigrating</code> is set to false) in
     * multiple concurrent callers. In this case, it is up to your implementation to properly log
     * and return results properly.</li>
     * </ul>
     *
     * @param lmsUserNames Identifies the users for which Bb Learn is requesting clients to check
     *                     for migration status.
     * @param isMigrating Indicates whether the client should do the following:
     *                    <ul>
     *                    <li><code>true</code> - Sets the user to the converted status. Returns
     *                        error if the user is already converted.
     *                    <li><code>false</code> - Sets the user to converted complete. Returns an
     *                        error if the user is not converted.
     *                    </ul>
     *                    The return will be false for users that are in error, or <code>true</code>
     *                    for users that are successfully converted and false otherwise.
     * @param auditLog An <code>Audit Log</code> object your implementation can use to record actions
     *                 taken, as well as resolve problems in case of a migration problem. This data
     *                 can be used with the {@link blackboard.platform.integration.provider.MigrationProvider#undoCourseConversion(CourseLmsIntegration)}
     *                 method in certain cases.
     * @return The key is the lmsUserName that was marked, and the value indicates whether each item
     *         is successfully marked as being converted.
     * @throws IntegrationException If the method is not supported.
     */
    public Map<String, Boolean> markUsersConverted(Set<String> lmsUserNames, boolean isMigrating, Log auditLog)
    {
        // Unsupported by default. An override must cope with repeated and concurrent marking, and
        // with unmarking users never marked, as the contract above describes.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Returns the password of the LMS user for the migration to Bb Learn. There are two types of
     * passwords the key-value pair may return, plain-text and MD5-encoded. All encoding for MD5 is
     * performed by Bb Learn. This method allows the LMS to return the password to be used in the
     * Bb Learn conversion.
     *
     * @param lmsUserNames Identifies the users for which passwords are desired.
     * @param auditLog An <code>Audit Log</code> object which your implementation can use to record
     *                 actions taken, as well as resolve problems in case of a migration problem.
     *                 This data can be used with the {@link blackboard.platform.integration.provider.MigrationProvider#undoCourseConversion(CourseLmsIntegration)}.
     * @return A map with the lmsUserName of the user as the key, and the password of the user for
     *         the value. If the password for the user was marked as being in error, in the map this
     *         is indicated by returning UserPasswordXO.Error as the password, rather than an actual
     *         value. These need to be resolved by the user before re-attempting migration.
     * @throws IntegrationException If the method is not supported.
     */
    public Map<String, UserPasswordXO> getUserPasswords(Set<String> lmsUserNames, Log auditLog)
    {
        // Unsupported by default. An override returns UserPasswordXO.Error for users in error
        // rather than leaving them out.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Wraps the given LMS password as a password of type MD5.
     *
     * @param password The plain-text password, unencrypted.
     * @return Password encoded in either plain-text or MD5 format.
     */
    public UserPasswordXO convertPassword(String password)
    {
        // Always tags the value as MD5 and passes the string through unchanged; no encoding
        // happens here. A null password is passed on as it is.
        return new UserPasswordXO(password, UserPasswordXO.Type.MD5);
    }

    /**
     * This method is called by Bb Learn when integrating or converting a course. If you support
     * this method, your implementation should always return a tab-delimited text file which is a
     * representation of the course that resembles the imsmanifest.xml spec. Make sure that the
     * returned XO object has the 'installedPackageid' attribute set to the new ID that the course
     * will represent after the course has been converted. Do not attempt to use the Proxy API to
     * do this, since target IDs are not yet properly populated in the Proxy's tables. Proper
     * resolution of the attribute should be done once a notification comes through to the proxy
     * with proper target IDs.
     * 
     * @param courseLmsIntegration The course which is to be converted.
     * @return A complete course data export in tab-delimited format.
     * @throws IntegrationException If the method is not supported.
     */
    public CourseContentPackageXO convertCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // Unsupported by default. An override must set installedPackageid on the returned XO, and
        // must not rely on Proxy API target ids, which are not yet populated.
        throw new IntegrationException("Method not implemented");
    }
    
    /**
    * Extracts the course referenced by a URL.
    * 
    * @param url The link from the original content.
    * @return The course found in the URL; this implementation returns null.
    */
    public CourseLmsIntegration extractCourseFromUrl(String url)
    {
        // Null means no course was found in the URL; callers must allow for it.
        return null;
    }

    /**
     * This method asks the implementer to unconvert a course which was converted. This operation is
     * used when a course conversion rolls back due to an error condition with LMS integration. To
     * implement this functionality, you will need to influence the course which was marked with the
     * <code>install_package_id</code> field which was created by Bb Learn. You also have access to
     * any and all data passed back to the
     * {@link blackboard.platform.integration.provider.MigrationProvider#convertCourse(CourseLmsIntegration)}
     * call by accessing the audit log. If you did not implement this method and attempt to do so in
     * your connector, undo could produce unpredictable results when a course migration is rolled
     * back.
     *
     * @param courseLmsIntegration The course whose conversion is to be undone.
     * @throws IntegrationException If the method is not supported.
     */
    public void undoCourseConversion(CourseLmsIntegration courseLmsIntegration)
    {
        // Unsupported by default, so a rollback of a converted course fails here. A subclass that
        // implements convertCourse should also implement this.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Determines if a Blackboard course is a Publisher Content course by querying the LMS. If the
     * method is implemented, Bb Learn is asking you to validate that a course integration in the
     * LMS is indeed a content package. Bb Learn seeks to retrieve the IMS package from a Bb Server
     * when a course is created. If <code>true</code> is returned, Bb Learn will query your
     * <i>MigrationProvider</i> connector's
     * {@link blackboard.platform.integration.provider.MigrationProvider#exportCourse(CourseLmsIntegration)}
     * method for all LMS course links to attempt migration to Bb Learn. If not implemented or if
     * <code>false</code> is returned, Bb Learn does not take specific actions required for creating
     * Blackboard Publisher courses, therefore forestalling any migration strategy for Publisher
     * courses.
     *
     * @param courseLmsIntegration The course which is to be verified as being a Publisher course.
     *                             Included will be the values passed on the course link with the
     *                             PUBLISHER_ID parameter included; if no value was seen, the token
     *                             is accessed.
     * @return true if the course was detected to be a publisher course.
     * @throws IntegrationException If the method is not supported.
     */
    public boolean isPublisherCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // Throws rather than returning false. Callers must treat the exception as unsupported, not
        // as a negative answer.
        throw new IntegrationException("Method not implemented");
    }

    /**
     *  Attempts to export the Blackboard course content from the LMS in IMS CC format. Note that
     *  if you choose to not implement this functionality, this will not be as robust of a
     *  migration mechanism as converting creating and converting items directly in the LMS using
     *  the {@link blackboard.platform.integration.provider.MigrationProvider#convertCourse(CourseLmsIntegration)} method.
     *
     *  @param courseLmsIntegration The course to be exported from the LMS.
     *  @return An object representing the resulting IMS CC file and assets - see documentation
     *          for the XO.
     *  @throws IntegrationException If the method is not supported.
     */
    public CourseContentPackageXO exportCourse(CourseLmsIntegration courseLmsIntegration)
    {
        // Unsupported by default; convertCourse is the other migration path.
        throw new IntegrationException("Method not implemented");
    }
}
