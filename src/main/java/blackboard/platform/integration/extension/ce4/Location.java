package blackboard.platform.integration.extension.ce4;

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
  CourseModifyEnrollmentPage,
  ExpiredPasswordChangePage,
  ForgotPassword,
  PasswordChangePage,
  PasswordForcedChangePage,
  PersonalProfilePage,
  StudentViewCourseGrades
}
