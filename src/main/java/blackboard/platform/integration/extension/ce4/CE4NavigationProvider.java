/*
 * Builds links from the local system into the integrated front end, one per navigation location.
 * The four-argument getUrl prefixes the front-end base URL from CE4Helper and appends a
 * location-specific path; course locations turn an IMS source name and id into a front-end course
 * id through CE4Helper's cached lookup, user locations into an LMS user name. Shorter overloads
 * and the named get methods all funnel into it, passing null for arguments they lack.
 */
package blackboard.platform.integration.extension.ce4;

import blackboard.data.course.CourseCourse;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.service.impl.CourseLmsIntegrationDAO;
import blackboard.util.UrlUtil;

import java.util.List;

/**
 * Implementation of the Navigation Provider interface which returns links into the LMS.
 * <P>
 *
 */
public class CE4NavigationProvider extends IntegrationProviderImpl implements NavigationProvider
{

    /**
     * Loads course integration records by sourcedid or by local course id; only the grades and
     * enrollment locations use it.
     */
    private CourseLmsIntegrationDAO _courseLmsManager = new CourseLmsIntegrationDAO(CourseLmsIntegration.class);

	
	
    /**
     * Default constructor
     *
     */
    public CE4NavigationProvider()
    {
        super();
    }
	
	/**
	 * Plain URL overloads return the given URL unchanged, ignoring any return URL.
	 */
	public String getUrl(String preexistingUrl) {
		return preexistingUrl;
	}

	public String getUrl(String preexistingUrl, String returnUrl) {
		return preexistingUrl;
	}

	/**
	 * Several locations need a source id and reject the call when these shorter overloads supply
	 * null.
	 */
	public String getUrl(Location location) {
		return getUrl(location, null, null);
	}

	public String getUrl(Location location,  String locationInformation) {
		return getUrl(location, null, null, locationInformation);
	}

	public String getUrl(Location location, String imsSourceName, String imsSourceId) {
		return getUrl(location, imsSourceName, imsSourceId, null);
	}

	public String getUrl(Location location, String imsSourceName, String imsSourceId, String locationInformation) {
		// The location information is URL-encoded once here, then appended as the trailing
		// argument or returnUrl by the locations that use it.
		String encodedLocation = null;
		if (null != locationInformation) {
			encodedLocation = UrlUtil.encodeUrl(locationInformation);
		}
		StringBuilder buf = new StringBuilder();
		buf.append(CE4Helper.getFrontEndUrl(_integrationId));
		switch (location) {
			case AdminEntryPage:
				buf.append("/webct/admin/admin.pl?START");
				break;
			case CourseAdminEditPage: 
				// A front-end course id can only be resolved from a source id, so a missing one is
				// rejected before any remote call.
				if (imsSourceId==null) throw new IllegalArgumentException();
				buf.append("/webct/admin/admin_course.pl?MODIFY_COURSE_DESCRIPTIONS+");
				buf.append(CE4Helper.getCourseId(_integrationId, imsSourceName, imsSourceId));
				buf.append("+");
				buf.append(encodedLocation);
				break;
			case CourseAdminAddPage:
				buf.append("/webct/admin/admin_course.pl?COURSE_INFO+NEW_COURSE+OK+");
				buf.append(encodedLocation);
				break;
			case StudentViewCourseGrades:
				//Supports sets: when the course has exactly one parent course,
				//the grades link points to the parent course instead.
				try {
					// With zero or several parent links the original source name and id are kept;
					// only a single parent is substituted.
					CourseLmsIntegration courseLms =  _courseLmsManager.loadBySourcedIdSourcedName(imsSourceId, imsSourceName);
					List<CourseCourse> courses = CourseCourseDbLoader.Default.getInstance().loadParents(courseLms.getCourseId());
					if (null != courses && courses.size()==1) {
						courseLms =  _courseLmsManager.loadByCourseId(courses.get(0).getParentCourseId());
						imsSourceId = courseLms.getSourcedidId();
						imsSourceName = courseLms.getSourcedidSource();
					}
				} catch (PersistenceException e) {
					throw new RuntimeException(e);
				}
				// The check follows the parent lookup because the substituted parent's source id
				// could itself be null.
				if (imsSourceId==null) throw new IllegalArgumentException();				
				buf.append("/SCRIPT/");
				// If the front end maps the source to course id 12345, the link becomes base +
				// /SCRIPT/12345/scripts/student/serve_marks.pl?START++ plus the encoded location.
				buf.append(CE4Helper.getCourseId(_integrationId, imsSourceName, imsSourceId));
				buf.append("/scripts/student/serve_marks.pl?START++");						
				buf.append(encodedLocation);

				break;
			case CourseHomePage:
				if (imsSourceId==null) throw new IllegalArgumentException();
				buf.append("/SCRIPT/");
				buf.append(CE4Helper.getCourseId(_integrationId, imsSourceName, imsSourceId));
				buf.append("/scripts/serve_home");
				break;
			case PersonalProfilePage:
				// Null signals that no external link exists for this location.
				return null;

			case PasswordChangePage:
			case ExpiredPasswordChangePage:
			case PasswordForcedChangePage:
				buf.append("/webct/homearea/homearea_password.pl?");
				// All three password locations share one page and differ only in the action:
				// ExpiredPasswordChangePage gives
				// homearea_password.pl?action=EDIT_PASSWORD2&returnUrl= plus the encoded location,
				// while PasswordChangePage has no action.
				if (location == Location.ExpiredPasswordChangePage) {
					buf.append("action=EDIT_PASSWORD2&");
				}
				else if (location == Location.PasswordForcedChangePage) {
					buf.append("action=EDIT_PASSWORD1&");
				}
				buf.append("returnUrl=");
				buf.append(encodedLocation);
				break;
				
			case CourseAdminEnrollmentPage:
				// Enrollment stays local: the result is a relative path built from the local
				// course's external id, not a front-end link.
				CourseLmsIntegration lms = _courseLmsManager.loadBySourcedIdSourcedName(imsSourceId, imsSourceName);
				return "/webapps/blackboard/execute/courseEnrollment?sourceType=COURSES&course_id="+ lms.getCourseId().toExternalString();
			case CourseModifyEnrollmentPage:
				//not currently supported
				return null;
			case AdminAddUserPage:
				buf.append("/webct/admin/admin_user.pl?action=ADDUSER&returnUrl=");
				buf.append(encodedLocation);
				break;
			case AdminEditUserPage:
				// The user name comes from the stored user integration record for the sourcedid;
				// lookup failures surface as RuntimeException.
				buf.append("/webct/admin/admin_user.pl?action=DOEDIT");
				// Get the user name
				buf.append("&lmsUserName=").append(CE4Helper.getUserName(_integrationId, imsSourceName, imsSourceId));
				buf.append("&returnUrl=");
				buf.append(encodedLocation);
				break;					
			case ForgotPassword:
				// The LMS user name becomes the loginID; this location ignores the location
				// information.
				buf.append("/webct/public/forgotpass.pl?loginID=");
				buf.append(CE4Helper.getUserName(_integrationId, imsSourceName, imsSourceId));
				buf.append("&ACTION=IDCheck");
				break;
						
			default: throw new IllegalArgumentException();
		}
		return buf.toString();
	}

	/**
	 * Course wrappers pass the record's sourcedid source and id, with the original URL as location
	 * information.
	 */
	public String getCourseHome(CourseLmsIntegration course, String original) {
		return getUrl(Location.CourseHomePage, course.getSourcedidSource(), course.getSourcedidId(), original);
	}

	public String getAdminCourseEdit(CourseLmsIntegration course, String original) {
		return getUrl(Location.CourseAdminEditPage, course.getSourcedidSource(), course.getSourcedidId(), original);
	}

	public String getAdminCourseAdd(String original) {
		return getUrl(Location.CourseAdminAddPage, original);
	}

	public String getAdminCourseEnrollment(CourseLmsIntegration course, String original) {
		return getUrl(Location.CourseAdminEnrollmentPage, course.getSourcedidSource(), course.getSourcedidId(), original);
	}

	public String getAdminUserAdd(String original) {
		return getUrl(Location.AdminAddUserPage, original);
	}

	public String getAdminUserEdit(UserLmsIntegration user, String original) {
		return getUrl(Location.AdminEditUserPage, user.getSourcedidSource(), user.getSourcedidId(), original);
	}

	/**
	 * The password wrappers ignore the user, since the password link carries no user identifier.
	 */
	public String getUserChangePassword(UserLmsIntegration user, String original) {
		return getUrl(Location.PasswordChangePage, original);
	}

	public String getUserChangeExpiredPassword(UserLmsIntegration user, String original) {
		return getUrl(Location.ExpiredPasswordChangePage, original);
	}

	public String getUserForcedChangePassword(UserLmsIntegration user, String original) {
		return getUrl(Location.PasswordForcedChangePage, original);
	}

	public String getUserForgotPassword(UserLmsIntegration user, String original) {
		return getUrl(Location.ForgotPassword, user.getSourcedidSource(), user.getSourcedidId(), original);
	}

	public String getUserEditPersonalInformation(UserLmsIntegration user, String original) {
		return getUrl(Location.PersonalProfilePage, original);
	}

	public String getUserViewCourseGrades(CourseLmsIntegration course, String original) {
		return getUrl(Location.StudentViewCourseGrades, course.getSourcedidSource(), course.getSourcedidId(), original);
	}

	/**
	 * There is no portfolio page in this system, so, as for other unsupported pages, no link.
	 */
	public String getUserPortfolio(UserLmsIntegration user, String original) {
		return null;
	}

	/**
	 * Rewriting therefore leaves every URL as it was.
	 */
	public String rewriteUrl(String url) {
		return getUrl(url);
	}

}
