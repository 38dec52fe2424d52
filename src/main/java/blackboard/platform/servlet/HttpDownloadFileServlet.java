package blackboard.platform.servlet;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.JsResource;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.LocaleUtil;
import blackboard.util.URLUTF8Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves files from the VI data directory after checking that the session is
 * authenticated and the user holds the entitlement required for the request.
 *
 */
public class HttpDownloadFileServlet extends HttpServlet
{
	/**
	 * Maps URI fragments to the entitlement UID required to access files
	 * under them.
	 *
	 */

	private static Map<String, String> _uriEntitlementMap = null;

	/**
	 * The default entitlement UID for course content.
	 */
	private static final String DEFAULT_COURSE_ENTITLEMENT_UID = "course.content.VIEW";

	/**
	 * The default entitlement UID for gradebook content.
	 */
	private static final String DEFAULT_GRADEBOOK_ENTITLEMENT_UID = "course.gradebook-export.EXECUTE";

	/**
	 * The default entitlement UID for administrative content.
	 */
	private static final String DEFAULT_ADMIN_ENTITLEMENT_UID = "system.vi-data.VIEW";

	/**
	 * The URI string to be used when checking for course content requests.
	 */
	private static final String COURSE_CONTENT_URI = "/content/";

	/*
	 * The URI string to be used when checking for administrator requests.
	 */
	private static final String ADMIN_VI_URI = "/systemdata/";

	/**
	 * The URI string to be used when checking for staff information requests.
	 */
	private static final String STAFF_INFO_URI = "/staffinformation/";

	/**
	 * The URI string to be used when checking for uploads/dropbox requests.
	 */
	private static final String UPLOADS_URI = "/uploads/";

	/**
	 * The URI string to be used when checking for gradebook requests.
	 */
	private static final String GRADEBOOK_URI = "/gradebook/";

	/*
	 * The URI string to be used when checking for Group exchange requests.
	 */
	private static final String GROUPS_URI = "/groups/";

	public static final int MIN_RESPONSE_BUFFER_SIZE = 64;

	public static final byte[] NULL_BYTE_ARRAY = new byte[] { 0 };

	/**
	 * String that's the MIME type for gif images.
	 */
	public static final String GIF_MIME_TYPE = "image/gif";

	/*
	 * MIME types that may pass through without a security check.
	 */
	public static final String PASS_THROUGH_MIME_TYPES[] = new String[] { "image/gif" };

	public void init(ServletConfig cfg) throws ServletException
	{
		super.init(cfg);

		_uriEntitlementMap = new Hashtable<String, String>();

		/*
		 * Map each URI fragment to the entitlement required to access it.
		 */
		_uriEntitlementMap.put(COURSE_CONTENT_URI, DEFAULT_COURSE_ENTITLEMENT_UID);
		_uriEntitlementMap.put(STAFF_INFO_URI, DEFAULT_COURSE_ENTITLEMENT_UID);
		_uriEntitlementMap.put(UPLOADS_URI, DEFAULT_COURSE_ENTITLEMENT_UID);
		_uriEntitlementMap.put(GRADEBOOK_URI, DEFAULT_GRADEBOOK_ENTITLEMENT_UID);
		_uriEntitlementMap.put(ADMIN_VI_URI, DEFAULT_ADMIN_ENTITLEMENT_UID);
		_uriEntitlementMap.put(GROUPS_URI, DEFAULT_COURSE_ENTITLEMENT_UID);

	}

	/**
	 * The servlet main entry point.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		ContextManager ctxMgr = null;
		String inverseAlignment = LocaleUtil.getAlignAttrValue(LocaleUtil.RelativeAlignment.INVERSE);

		try
		{
			ctxMgr = ContextManagerFactory.getInstance();

			ctxMgr.setContext(request);

			try
			{
				doServeFile(request, response);
			}
			catch (FileNotFoundException fnfe)
			{
				LogServiceFactory.getInstance().logDebug("File not found. ", fnfe);
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				response.setContentType("text/html; charset=UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<html dir='" + (LocaleUtil.isLeftToRight() ? "ltr" : "rtl") + "'>");
				out.println("<head>");
				out.println("<title>Error</title>");
				out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
				out.println("<meta name=\"author\" content=\"Acme Webmaster\">");
				out.println("<meta name=\"copyright\" content=\"&copy; 1998-2003 Acme Corp.\">");
				out.println("<meta name=\"keywords\" content=\"Acme\">");
				out.println("<link type=\"text/css\" rel=\"stylesheet\" href=\"/ui/styles/blackboard.css\" />");
				out.println("<link type=\"text/css\" rel=\"stylesheet\" href=\"/ui/styles/palette.css\" />");
				if (!(LocaleManagerFactory.getInstance().getLocale().getIsLeftToRight()))
				{
					out.println("<link type=\"text/css\" rel=\"stylesheet\" href=\"/ui/styles/rtol.css\" />");
				}
				out.println("<link type=\"image/x-icon\" rel=\"SHORTCUT ICON\" href=\"/ui/bb-icon2.ico\" />");
				out.println(JsResource.include("/javascript/validateForm.js"));
				out.println("</head>");
				out.println("<body class=\"bbDefault\">");
				out.println("<table cellspacing=\"0\" border=\"0\" cellpadding=\"0\" width=\"100%\">");
				out.println("<tr>");
				out
						.println("<td  width=\"40\" valign=\"middle\"><img border=\"0\" src=\"/images/ci/icons/receiptfail_u.gif\" width=\"32\" alt=\"\" height=\"32\"><img src=\"/images/spacer.gif\" height=\"1\" width=\"8\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("<td  width=\"100%\" valign=\"middle\"><span class=\"titlebar\"> Error </span></td>");
				out.println("</tr>");
				out.println("<tr>");
				out
						.println("<td width=\"100%\" colspan=\"2\"><img src=\"/images/spacer.gif\" height=\"5\" width=\"1\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("</tr>");
				out.println("<tr>");
				out
						.println("<td width=\"100%\" colspan=\"2\" class=\"bMedium\"><img src=\"/images/spacer.gif\" height=\"3\" width=\"1\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("</tr>");
				out.println("<tr>");
				out
						.println("<td width=\"100%\" colspan=\"2\"><img src=\"/images/spacer.gif\" height=\"10\" width=\"1\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("</tr>");
				out.println("</table>");
				out.println("<table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
				out.println("<tr> ");
				out.println("<td> ");
				out.println("<table cellspacing=\"0\" border=\"0\" cellpadding=\"5\" width=\"100%\">");
				out.println("<tr>  ");
				out.println("<td width=\"20\" valign=\"top\"><img src=\"/images/spacer.gif\" height=\"22\" width=\"22\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("<td width=\"100%\" valign=\"top\">Requested file could not be found.");
				out.println("<br>         ");
				out.println("<br>         ");
				out.println("</td>");
				out.println("</tr>");
				out.println("<tr>");
				out.println("<td align=\"" + inverseAlignment + "\" colspan=\"6\">");
				out
						.println("<a href=\"javascript:history.back();\"><img ALT=\"ok\" name=\"img_ok\" src=\"/images/ci/formbtns/ok_off.gif\" WIDTH=\"69\" HEIGHT=\"20\" BORDER=\"0\" HSPACE=\"5\"></a>");
				out.println("</td>");
				out.println("</tr>");
				out.println("<tr> ");
				out
						.println("<td align=\"" + inverseAlignment
								+ "\" colspan=\"6\"><img src=\"/images/spacer.gif\" height=\"1\" width=\"10\" hspace=\"0\" vspace=\"0\" alt=\"\" border=\"0\" /></td>");
				out.println("</tr>");
				out.println("</table></td> ");
				out.println("</tr>");
				out.println("</table>");
				out.println("</body>");
				out.println("</html>");
			}
			catch (BbSecurityException bse)
			{
				LogServiceFactory.getInstance().logDebug("Access to this file is forbidden. ", bse);
				response.sendError(403);
			}
			catch (Exception e)
			{
				LogServiceFactory.getInstance().logDebug("Unable to serve requested file.  Please contact your system administrator. ",
						e);
				throw new ServletException("Unable to serve requested file.  Please contact your system administrator.");
			}
		}
		catch (ServletException se)
		{
			throw se;
		}
		finally
		{
			if (ctxMgr != null)
				ctxMgr.releaseContext();
		}

	}

	private File getFile(HttpServletRequest request) throws FileSystemException
	{
		File dir = null;
		File file = null;
		String formattedPath = null;
		String decodedUri = URLUTF8Encoder.decode(request.getRequestURI());

		if (null == decodedUri || decodedUri.length() == 0)
			throw new FileSystemException("No filename found in the request URI");

		formattedPath = FileUtil.formatPath(decodedUri);

		// if getVIDataDirectory returns a null, just return a null
		FileSystemService fileService = FileSystemServiceFactory.getInstance();

		dir = fileService.getVIDataDirectory();
		if (null == dir)
		{
			return file;
		}

		file = new File(dir, formattedPath);

		try
		{
			String basePath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
			{
				throw new FileSystemException("Requested file is outside the data directory");
			}
		}
		catch (IOException ioe)
		{
			throw new FileSystemException("Unable to resolve the requested file path");
		}

		return file;
	}

	/*
	 * Serves the requested file after checking authentication and
	 * authorization.
	 */
	protected void doServeFile(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException, IOException,
			SecurityException, FileNotFoundException, FileSystemException
	{
		assertAuthenticated(request);
		assertAuthorized(request);

		File file = getFile(request);
		if (!file.exists())
		{
			throw new FileNotFoundException("Couldn't find file " + file.getAbsolutePath());
		}

		String mimeType = getServletContext().getMimeType(file.toString().toLowerCase());

		validateMimeType(mimeType);

		boolean doSetBufferSize = true;

		serveFile(response, file, mimeType, doSetBufferSize);
	}

	/*
	 * This method verifies whether the user is authenticated and a valid user
	 * of the Bb application.
	 */
	private void assertAuthenticated(HttpServletRequest request) throws BbSecurityException
	{
		boolean authenticateCheck = false;

		authenticateCheck = BbSessionManagerServiceFactory.getInstance().getSession(request).isAuthenticated();

		if (!authenticateCheck)
		{
			throw new BbSecurityException("Session is not authenticated.");
		}
	}

	/*
	 * This method uses the respective "_assertAuthorizedBy"X method to perform
	 * the "course" or the "VI" object authorization checking.
	 */
	private void assertAuthorized(HttpServletRequest request) throws BbSecurityException, FileNotFoundException
	{
		int start = -1;
		String requestUri = request.getRequestURI();

		if (requestUri != null && requestUri.length() > 0)
		{
			start = requestUri.indexOf("/courses/1/");
			if (start > -1)
			{
				_assertAuthorizedByCourse(request);
			}
			else
			{
				_assertAuthorizedByVI(request);
			}
		}
	}

	/*
	 * This method will perform the check for an entitlements on a course.
	 */
	private void _assertAuthorizedByCourse(HttpServletRequest request) throws BbSecurityException, FileNotFoundException
	{
		boolean authorizationCheck = false;
		String entitlementName = getEntitlementName(request);

		ContextManager ctxMgr = ContextManagerFactory.getInstance();

		Id userId = null;

		Context ctx = ctxMgr.getContext();
		User user = null;
		if ((user = ctx.getUser()) != null)
		{
			userId = user.getId();
		}

		Course course = null;
		Id courseId = null;

		String requestUri = request.getRequestURI();
		if (requestUri != null && requestUri.length() > 0)
		{
			int start = requestUri.indexOf("/courses/1/");
			if (start > -1)
			{
				// the course id is the path segment following "/courses/1/"
				start = requestUri.indexOf("/", (start + 1));
				start = requestUri.indexOf("/", (start + 1));
				start = start + 1;
				int end = requestUri.indexOf("/", start);
				String strCourseId = requestUri.substring(start, end);
				try
				{
					CourseDbLoader courseLoader = (CourseDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
							.getLoader("CourseDbLoader");
					course = courseLoader.loadByCourseId(strCourseId);
					if (course != null)
					{
						courseId = course.getId();
					}
				}
				catch (KeyNotFoundException e)
				{
					throw new FileNotFoundException("Course " + strCourseId + " does not exist for this institution.");
				}
				catch (Exception e)
				{
					throw new RuntimeException("Unable to load course " + strCourseId, e);
				}
			}
			else
			{
				throw new BbSecurityException("Improperly constructed URL.");
			}
		}

		Entitlement entitlement = new Entitlement(entitlementName);
		authorizationCheck = SecurityUtil.userHasEntitlement(entitlement, course);
		boolean isCourseGuestRequest = ((!authorizationCheck) && (userId != null && userId.isSet()) && (course != null));
		boolean isDropboxRequest = (requestUri.indexOf(UPLOADS_URI) != -1);
		boolean isGroupFileExchangeRequest = (requestUri.indexOf(GROUPS_URI) != -1);
		CourseMembership courseMembership = null;
		GroupMembership groupMembership = null;

		/*
		 * Dropbox files require a course membership, group files a group
		 * membership; other course content requests without the entitlement fall
		 * back to the course's guest setting.
		 */
		if (isDropboxRequest)
		{
			try
			{
				courseMembership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
			}
			catch (KeyNotFoundException e)
			{
				LogServiceFactory.getInstance().logInfo("Failed to load course membership for dropbox file request.", e);
			}
			catch (PersistenceException e)
			{
				LogServiceFactory.getInstance().logInfo("Failed to load course membership for dropbox file request.", e);
			}

			// Requires both the entitlement and a course membership.
			authorizationCheck = authorizationCheck && (null != courseMembership);
		}
		else if (isGroupFileExchangeRequest)
		{
			String strGroupId = null;

			int start = requestUri.indexOf(GROUPS_URI);
			if (start > -1)
			{
				start = requestUri.indexOf("/", (start + 1));
				start = start + 1;
				int end = requestUri.indexOf("/", start);
				strGroupId = requestUri.substring(start, end);
			}
			try
			{
				Id groupId = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(Group.DATA_TYPE, strGroupId);
				groupMembership = GroupMembershipDbLoader.Default.getInstance().loadByGroupAndUserId(groupId, userId);
			}
			catch (KeyNotFoundException e)
			{
				LogServiceFactory.getInstance().logInfo("Failed to load group membership for group file exchange request.", e);
			}
			catch (PersistenceException e)
			{
				LogServiceFactory.getInstance().logInfo("Failed to load group membership for group file exchange request.", e);
			}

			authorizationCheck = authorizationCheck && (null != groupMembership);
		}
		else if (isCourseGuestRequest)
		{
			authorizationCheck = course.getAllowGuests() && DEFAULT_COURSE_ENTITLEMENT_UID.equals(entitlementName);
		}

		if (!authorizationCheck)
		{
			throw new BbSecurityException("User does not have the necessary authorization.");
		}
	}

	/*
	 * This method will perform the entitlement check for requests outside a
	 * course.
	 */
	private void _assertAuthorizedByVI(HttpServletRequest request) throws BbSecurityException
	{
		boolean authorizationCheck = false;
		String entitlementName = getEntitlementName(request);

		ContextManager ctxMgr = ContextManagerFactory.getInstance();

		ctxMgr.getContext();

		Entitlement entitlement = new Entitlement(entitlementName);
		authorizationCheck = SecurityUtil.userHasEntitlement(entitlement);

		if (!authorizationCheck)
		{
			throw new BbSecurityException("User does not have the necessary authorization.");
		}
	}

	/**
	 * Hook for checking the mime type of the file returned to the browser.
	 * This is to allow for special code to be written should we need to have
	 * custom logic for specific types of files (for security, etc.).
	 *
	 * @param mimeType
	 *            String
	 */
	private void validateMimeType(String mimeType)
	{
		boolean validMimeTypeVal, passThroughMimeType;
		validMimeTypeVal = ((mimeType != null) && (mimeType.length() > 0));

		passThroughMimeType = false;

		// pass-through types skip the security check
		if (validMimeTypeVal && passThroughMimeType)
		{
			System.err.println("Skipping security check for file (?)  with pass-through MIME type: " + mimeType);
		}
	}

	/**
	 * Serve the file to the response output stream.
	 *
	 * It is expected that the mimeType parameter passed in has been validated.
	 *
	 * @param response
	 *            HttpServletResponse
	 * @param file
	 *            File
	 * @param mimeType
	 *            String - expected to be validated before being passed in.
	 * @param doSetBufferSize
	 *            boolean - whether the response buffer size is set
	 * @throws IOException
	 * @throws SecurityException
	 * @throws FileNotFoundException
	 */
	protected void serveFile(HttpServletResponse response, File file, String mimeType, boolean doSetBufferSize) throws IOException,
			SecurityException, FileNotFoundException
	{
		if (mimeType != null && mimeType.length() > 0)
		{
			response.setContentType(mimeType);
		}
		else
		{
			// otherwise set it to the default
			response.setContentType("application/octet-stream");
		}

		// Content-Length consists of only the File size and none of the HTTP
		// headers
		response.setHeader("Content-Length", String.valueOf(file.length()));

		if (doSetBufferSize)
		{
			response.setBufferSize(10240);
		}

		ServletOutputStream out = response.getOutputStream();

		FileUtil.writeFileToStream(file, out);
	}

	/**
	 * Returns entitlement ui name (that is, a String such as
	 * "course.someentitlement.VIEW") based on the request URI. Returns
	 * <code>null</code> when the request URI is empty.
	 *
	 * @param request
	 *            HttpServletRequest
	 * @return String
	 * @throws BbSecurityException
	 */
	protected String getEntitlementName(HttpServletRequest request) throws BbSecurityException
	{
		String uri = URLUTF8Encoder.decode(request.getRequestURI());
		String uriFragment = null;

		if (null == uri || uri.length() == 0)
			return null;

		if (null == _uriEntitlementMap)
			throw new BbSecurityException("System is not configured correctly.  Please contact your system administrator.");

		try
		{
			File file = getFile(request);
			if (null != file)
			{
				String basePath = FileSystemServiceFactory.getInstance().getVIDataDirectory().getCanonicalPath();
				uri = "/" + file.getCanonicalPath().substring(basePath.length()).replace(File.separatorChar, '/');
			}
		}
		catch (FileSystemException fse)
		{
			throw new BbSecurityException("Unable to resolve the requested file path.");
		}
		catch (IOException ioe)
		{
			throw new BbSecurityException("Unable to resolve the requested file path.");
		}

		Set<String> mappedUris = _uriEntitlementMap.keySet();
		boolean nameFound = false;
		int bestIndex = -1;
		for (String mappedUri : mappedUris)
		{
			int index = uri.indexOf(mappedUri);
			if (index > -1 && (bestIndex == -1 || index < bestIndex))
			{
				bestIndex = index;
				uriFragment = mappedUri;
			}
		}
		nameFound = bestIndex > -1;

		if (nameFound)
		{
			return _uriEntitlementMap.get(uriFragment);
		}
		return DEFAULT_COURSE_ENTITLEMENT_UID;
	}
}
