package blackboard.platform.integration.extension.vista;

/**
 * The pages of the integrated system that navigation can lead to.
 */
public enum Location
{
  AdminAddUserPage,
  AdminEditUserPage,
  AdminEntryPage,
  CourseAdminAddPage,
  CourseAdminEditPage,
  CourseAdminEnrollmentPage,
  CourseHomePage,
  ExpiredPasswordChangePage,
  ForgotPassword,
  PasswordChangePage,
  PasswordForcedChangePage,
  PersonalProfilePage,
  Portfolio,
  StudentViewCourseGrades
}
