package blackboard.platform.integration.provider;

import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;

/**
 * Interface for providers that can provide different urls for use within a Integration LMS.
 */
public interface NavigationProvider extends IntegrationProvider
{

  /**
   * Get the course home URL. If the context has changed, the original URL will be provided. This
   * way the provider can create the target URL from the original one.
   * 
   * @param course
   *          Information about the course for which the home page is requested
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The course home page URL
   */
  public String getCourseHome(CourseLmsIntegration course, String original);

  /**
   * Get the URL to edit a course in admin mode.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The admin course edit URL
   */
  public String getAdminCourseEdit(CourseLmsIntegration course, String original);

  /**
   * Get the URL to add a course in admin mode.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The admin course add URL
   */
  public String getAdminCourseAdd(String original);

  /**
   * Get the URL to manage a course's enrollments in admin mode.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The admin course enrollment URL
   */
  public String getAdminCourseEnrollment(CourseLmsIntegration course, String original);

  /**
   * Get the URL to add users in admin mode.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The admin user add URL
   */
  public String getAdminUserAdd(String original);

  /**
   * Get the URL to edit a user in admin mode.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The admin user edit URL
   */
  public String getAdminUserEdit(UserLmsIntegration user, String original);

  /**
   * Get the URL to change the user's password.
   * 
   * @param user
   *          The user to change the password for
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The change password URL
   */
  public String getUserChangePassword(UserLmsIntegration user, String original);

  /**
   * Get the URL to change the user's expired password.
   * 
   * @param user
   *          The user to change the password for
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The change password URL
   */
  public String getUserChangeExpiredPassword(UserLmsIntegration user, String original);

  /**
   * Get the URL to change the user's forced password.
   * 
   * @param user
   *          The user to change the password for
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The change password URL
   */
  public String getUserForcedChangePassword(UserLmsIntegration user, String original);

  /**
   * Get the URL to forgot the password.
   * 
   * @param user
   *          The user who forgot the password
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The forget password URL
   */
  public String getUserForgotPassword(UserLmsIntegration user, String original);

  /**
   * Get the URL to edit the user's personal information.
   * 
   * @param user
   *          The user to edit the personal information for
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The edit personal information URL
   */
  public String getUserEditPersonalInformation(UserLmsIntegration user, String original);

  /**
   * Get the URL to view the user's course grades.
   * 
   * @param course
   *          The course which to view the grades
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The user's view course grades URL
   */
  public String getUserViewCourseGrades(CourseLmsIntegration course, String original);

  /**
   * Get the URL to view the user's portfolio.
   * 
   * @param original
   *          When the URL was built inside the portal, this is the original URL (possibly relative).
   *          If null, then the URL has been build.
   * @return The user's view portfolio
   */
  public String getUserPortfolio(UserLmsIntegration user, String original);

  /**
   * Rewrite the input url. For remote URLs, this will add in the content system. These needs to
   * handle both relative and normal URLs. Absolute relative URLs belong the this servers; the rest
   * belong to the remote server.
   * 
   * @param url
   *          URL to be rewrote
   * @return The newly rewritten URL
   */
  public String rewriteUrl(String url);
}
