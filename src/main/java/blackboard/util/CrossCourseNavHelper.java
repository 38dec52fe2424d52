package blackboard.util;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * CrossCourseNavHelper - Forward course navigation requests to different courses.
 * 
 * This implementation attempts to forward the page to different page that
 * looks most similar to the one in the current course. The page matching
 * is based on course assets naming and path matching.
 */
public class CrossCourseNavHelper
{

	/**
	 * Request parameter that indicates if the request is triggered by another course.
	 */
	public static final String CROSSCOURSENAVREQUEST_PARAM = "crosscoursenavrequest";
	
	/**
	 * The course's home page url.
	 */
	public static final String COURSE_HOMEPAGE_BASE_URL = "/webapps/blackboard/execute/courseMain?course_id=";
	
	/**
	 * The regular expression pattern for course url.
	 */
	private static final String COURSE_PATTERN = "/courses/";

	/**
	 * The regular expression pattern for org url.
	 */
	private static final String ORG_PATTERN = "/orgs/";

	/**
	 * The regular expression pattern for course Id
	 */
	private static final String COURSE_ID_PATTERN = "[_a-zA-Z0-9\\-\\^\\.]+";

	
	private Course _course;
	private String _navItem;
	private String _currentURL;
	private String _parentURL;
	private String _coursePattern;

	/**
	 * Get the course home page URL.
	 * 
	 * @param courseId	The course Id.
	 */
	public static String getCourseHomepageUrl(Id courseId) {
		return UrlUtil.calculateFullUrl(COURSE_HOMEPAGE_BASE_URL + courseId.toExternalString());
	}
	
	/**
	 * Get the page where request should be forward to if the cross course request fails.
	 * 
	 * If the request is not a cross course navigation request, the specified default
	 * forward url is used. Otherwise, in the case of cross course navigation 
	 * request, we return the course home page for the current course.
	 * 
	 */
	public static String getFailureRedirectUrl(HttpServletRequest request, String defaultForNotCrossCourseNav) {
		// Only a request carrying the flag, with a valid course in the current context, is sent to
		// the home page.
		if (isRequestADirectCrossCourseNavRequest(request)) {
			// Cross course navigation failed, prompt to course home page.
			// Get the course icon link.
			Id courseId = ContextManagerFactory.getInstance().getContext().getCourseId();
			if (Id.isValid(courseId)) {
				return getCourseHomepageUrl(courseId);
			}
		}
		return defaultForNotCrossCourseNav;
	}

	/**
	 * Check if the current request is a direct cross course navigation request,
	 * i.e. the request is triggered by user clicking the course icon in another
	 * course.
	 */
	public static boolean isRequestADirectCrossCourseNavRequest(HttpServletRequest request) {
		String crossCourse = request.getParameter(CROSSCOURSENAVREQUEST_PARAM);
		// The match is exact and case-sensitive; an absent parameter gives false.
		return "true".equals(crossCourse);
	}
	
	/**
	 * The course must be non-null, since its type picks the path segment. An empty parent URL
	 * falls back to the current URL as given; a non-empty one is made into a full URL first.
	 */
	public CrossCourseNavHelper(Course course, String navItem, String currentURL, String parentURL)
	{
		_course = course;
		_navItem = navItem;
		_currentURL = currentURL;
		_parentURL = StringUtil.isEmpty(parentURL) ? currentURL : UrlUtil.calculateFullUrl(parentURL);
		_coursePattern = _course.isOrganization() ? ORG_PATTERN : COURSE_PATTERN;
	}
	
	/**
	 * Calculate the page url for the current course.
	 */
	public String calculateForwardUrl() {
		// First try to map the current page directly. Only if that yields nothing does the
		// navigation item chain get walked.
		String forwardURL = internalCalculateForwardUrl();
		// If null, attempt to load it from the parent content
		if (StringUtil.isEmpty(forwardURL))
		{
			// Only the first navigation item tried sees the parent page's query parameters. Each
			// ancestor reached through loadParent is tried with _currentURL set to null.
			_currentURL = _parentURL;
			// The loop ends on a found URL, a missing item, an item with no parent, or a lookup
			// exception, which clears _navItem. getNavItemURL swallows its own exceptions, so only
			// createInstance and loadParent reach these catches.
			while (StringUtil.notEmpty(_navItem)) {
				try {
					NavigationItemControl nic = NavigationItemControl.createInstance(_navItem);
					if (nic == null) {
						break;
					}
					forwardURL = getNavItemURL();
					if (StringUtil.notEmpty(forwardURL)) {
						break;
					}
					nic = nic.loadParent();
					if (nic != null) {
						_navItem = nic.getHandle();						
						_currentURL = null;
					} else {
						break;
					}
				} catch (KeyNotFoundException knfe) {
					_navItem = null;
				} catch (PersistenceException e) {
					_navItem = null;
				}
	        }
		}
		
		if (StringUtil.isEmpty(forwardURL))
		{
			// Not to find a similar page, just redirect to the course home page
			forwardURL = getCourseHomepageUrl(_course.getId());
		}
		
		// The home page is itself the fallback, so it gets no flag. Every other result comes from
		// constructURLwithCorrectCourseId, which always starts a query with "?course_id=", so "&"
		// is the right separator. For example, ".../x?course_id=_5_1" becomes
		// ".../x?course_id=_5_1&crosscoursenavrequest=true".
		if (!forwardURL.contains(COURSE_HOMEPAGE_BASE_URL)) { 	
			// We don't know the actual forward url,
			// thus we need to append the cross course flag 
			// to the current request to inform the next request (if after failing) that 
			// it is a failing cross course request, thus needs to go to the course
			// home page.
			forwardURL = forwardURL + "&" + CROSSCOURSENAVREQUEST_PARAM + "=true";
		}

		return forwardURL;
	}

	/**
	 * Internal Method to Calculate the page url for the current course.
	 */
	private String internalCalculateForwardUrl ( )
	{
		if (_currentURL == null) {
			return null; 
		}
		
		// Course file URLs (/courses/<courseId>/...) with a query string.
		// The rule here is that if a page has a question mark, then the anchor is a query param,
		// otherwise there is unable to tell whether the last portion is a directory path or 
		// a query param.
		if (_currentURL.matches(".*" + _coursePattern + ".*\\?.*"))
		{
			return getCourseFileURL();
		} 
		
		// Mapped Content
		if (_currentURL.matches(".*\\?.*content_id=.*"))
		{
			return getContentURL();
		} 
		
		// The following pages are not mapped; the caller falls back to the navigation item.
		
		// Group
		if (_currentURL.matches(".*\\?.*group_id=.*"))
		{
			return null;
		} 
		
		// Collaboration
		if (_currentURL.matches(".*\\?.*conf_id=.*"))
		{
			return null;
		} 
		
		// Discussion Board
		if (_currentURL.matches(".*\\?.*forum_id=.*"))
		{
			return null;
		} 
		
		// Tool
		if (_currentURL.matches(".*\\?.*tool_id=.*"))
		{
			return null;
		} 
		
		// Blog
		if (_currentURL.matches(".*\\?.*blog_id=.*"))
		{
			return null;
		} 
		
		if (_currentURL.matches(".*\\?.*cvid=\\d+.*"))
		{
			return null;
		} 

		if (_currentURL.matches(".*\\?.*report_def_id=.*")) {
			return null;
		} 
	
		// No match to anything above, so return null;
		return null;
	}
	
	
	
	/**
	 * get target CourseURL. 
	 * 
	 * return null if there is no query string in the URL
	 * 
	 * @return
	 */
	private String getCourseURL()
	{
		// The path, including any course id segment in it, is kept as is; only the query is
		// rebuilt, with course_id set to this course.
		int index    = _currentURL.indexOf('?');
		
		//is there not query parameter, ? mark not found
		if(index<0) return null;
		
		String baseURL = _currentURL.substring(0,index);
		String queryParamStr = UrlUtil.getQueryString(UrlUtil.getParameterMapping(_currentURL));
		
		return constructURLwithCorrectCourseId(baseURL,queryParamStr);

	}

	/**
	 * Check whether the url has an id such as _23_1 in a parameter other than course_id
	 * @param url
	 * @return
	 */
	private boolean isIdContainedInURL(String url) {
		// Called with a query string (see getNavItemURL). course_id is removed first so it never
		// counts; a value such as "forum_id=_12_1" matches.
		String queryParamStr = UrlUtil.getQueryString(UrlUtil.getParameterMapping(url));
		return Pattern.matches(".*_\\d+_1.*", UrlUtil.removeParameterFromQueryString(queryParamStr, "course_id")); 
	}

	
	/**
	 * Calculate the nav item URL for the current course. 
	 * 
	 * return null if there exist @X@ or _<digit>_1 in the URL
	 * 
	 * @return
	 */
	private String getNavItemURL()
	{
		try
		{
			// Any exception, including a missing item, yields null so the caller moves on to the
			// parent item.
			NavigationItemControl nic = NavigationItemControl.createInstance(_navItem);
			String navItemURL = nic.getUrl();
		
			if (!StringUtil.notEmpty(navItemURL)) return null;
				
			// If there is @X@, it could be a number of things and we don't have any way of
			// mapping them to related things.  Return null.
			if(navItemURL.indexOf("@X@")!=-1){
				return null;
			}
			
			//getUrl is a relative URL
		    navItemURL = UrlUtil.calculateFullUrl(navItemURL);
			String baseURL = navItemURL;		
			int index = navItemURL.indexOf('?');
			if(index>=0){
			   baseURL = navItemURL.substring(0,index);			
			}
			
			// Parameters of the current page that the item URL lacks are copied in, and the item's
			// own values win. If the merged query still holds a record id, it would name a record
			// of the source course, so nothing is returned.
			String queryParamStr = mergeURLParams(navItemURL,_currentURL);
		    if(isIdContainedInURL(queryParamStr)){
		    	// There is meaningless id, return null
		    	return null;
		    }		

		    return constructURLwithCorrectCourseId(baseURL,queryParamStr);

		} catch (Exception e)
		{
			// nothing needed here
		}
		return null;
	}

	/**
	 * copy the query parameter in sourceURL but not in targetURL to targetURL.
	 * 
	 * @return
	 */
	private String mergeURLParams(String targetURL,String sourceURL) {
		// Only keys absent from the target are added, so the target's values always take
		// precedence.
		Map<String, List<String>> targetQueryParamMap = UrlUtil.getParameterMapping(targetURL);
		Map<String, List<String>> sourceQueryParamMap = UrlUtil.getParameterMapping(sourceURL);
		
		Set<String> targetKeys = targetQueryParamMap.keySet();
		Set<Map.Entry<String, List<String>>> sourceEntries = sourceQueryParamMap.entrySet();
		
		for(Map.Entry<String,List<String>> sourceEntry : sourceEntries)
		{
			if(!targetKeys.contains(sourceEntry.getKey())){
				targetQueryParamMap.put(sourceEntry.getKey(), sourceEntry.getValue());
			}
		}
		return UrlUtil.getQueryString(targetQueryParamMap);
	}

	/**
	 * Handle course file
	 * @return
	 */
	private String getCourseFileURL() {

		if(!isSelfCourseFile()){ 
			//not reference to own course, assume external
			return getCourseURL();
		}
		
		// replace course id if there is any
		String targetURL = getTargetURL(_currentURL);
		
		//get the baseTargetURL, which remove query parameter
		int index = targetURL.indexOf('?');
		String baseTargetURL = targetURL;
		if(index > 0){
			baseTargetURL = targetURL.substring(0,index);
		}


		//get the main content
		index = baseTargetURL.indexOf(_coursePattern);
		String baseURL = baseTargetURL.substring(0,index);
		String courseFileURL = baseTargetURL.substring(index);


		//replace the parent URL course Id if there is any 
		File courseFilePath = new File(courseFileURL);
		File termFilePath   = new File(_coursePattern);

		// _coursePattern is not add to while loop since we only search course/orgs, not more
		while(courseFilePath != null && !courseFilePath.equals(termFilePath)) {// we don't want to go up or equal the _coursePattern

			String courseFilePathStr = courseFilePath.getPath().replace("\\", "/");
			// check the folder availability of the courseFolderPath
			if (isCSFolderAvailable(courseFilePathStr))
			{
				// check the folder availability of child
				if (!isCSFolderAvailable(courseFileURL)) {
					// child not availabel, so get target URL for parent as forward url
					targetURL = getTargetURL(_parentURL);
				}

				String targetQueryParamStr = UrlUtil.getQueryString(UrlUtil.getParameterMapping(targetURL));
				// "uniq" is never carried to the forwarded URL.
				targetQueryParamStr = UrlUtil.removeParameterFromQueryString(targetQueryParamStr,"uniq");
				return constructURLwithCorrectCourseId(baseURL + courseFilePathStr,targetQueryParamStr);
			}
			courseFilePath = courseFilePath.getParentFile();
		}
		// No ancestor folder exists in this course.
		return null;
	}

	/**
	 * if the course file is from course itself or reference to itself?
	 * 
	 * @return
	 */
	private boolean isSelfCourseFile() {
		// course_id in the query names a course. The "/courses/<id>" segment must equal that
		// course's course id string, not its primary key. Any failure gives false, which routes to
		// getCourseURL.
		try
		{
			String courseIdStr = UrlUtil.getRequestParameter(_currentURL, "course_id");
			Id courseId = Id.generateId(Course.DATA_TYPE, courseIdStr);
			Course course = CourseDbLoader.Default.getInstance().loadById(courseId);

			// in the URL, we have /courses/<courseId>/xxxx/ 
		 	
		 	Pattern pattern = Pattern.compile(_coursePattern+COURSE_ID_PATTERN);
		 	Matcher matcher = pattern.matcher(_currentURL);
		 	
		 	if (!matcher.find())
		 	{
		 		// not _coursePattern is not in the string, return false
		 		return false;
		 	}

		 	// we have /courses/<courseId>/ substring in _currentURL, if course IDs match, then it is a self course file
		 	return matcher.group().equals(_coursePattern+course.getCourseId());
		 	
		 	
		} catch (Exception ex) {
			// Course ID is not found, it should not be self CourseFile.
			return false;
		}

	}

	/**
	 * get the target URL based on current item's url, place the current course Id to the url.
	 * 
	 * @param url
	 * @return
	 */
	private String getTargetURL(String url) {
	 	// replaceAll rewrites every occurrence, including any in the query string.
	 	Pattern pattern = Pattern.compile(_coursePattern+COURSE_ID_PATTERN);
	 	Matcher matcher = pattern.matcher(url);
	 	// replace /courses/<courseId>/ substring with /courses/<courseIdTargetCourse>/
	 	return matcher.replaceAll(_coursePattern + _course.getCourseId()); 
	}
		
		
	/**
	 * Check whether the content system folder at the given location can be loaded.
	 * 
	 * @param location
	 * @return
	 */
	private boolean isCSFolderAvailable(String location) {
		try
		{
			// This will throw an exception if not available.
			ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().loadFolder(location);
			return true;
		}catch (Exception e){
			return false;
		}
		
	}
		
	/* 
	 * construct a URL with queryParams and the current course Id as course_id;
	 * 
	 */
	private String constructURLwithCorrectCourseId(String baseURL,
			String...queryParams) {

		// course_id always comes first and holds this course's external id. It is stripped from
		// each supplied query so it appears once; empty pieces are skipped.
		StringBuffer bufferURL = new StringBuffer();
		bufferURL.append(baseURL);		
		bufferURL.append("?course_id="+ _course.getId().toExternalString());
		
		if(queryParams != null){
			for(String param : queryParams){
				param = UrlUtil.removeParameterFromQueryString(param,"course_id");
				if(StringUtil.notEmpty(param))
					bufferURL.append("&" + param);
			}
		}
		return bufferURL.toString();
	}
		
	
	/**
	 * Get content URL for the current course.
	 * 
	 * convert sourceContentID to a number of paths, replace courseIds etc.
	 * run a glow through the destination course and try and find something that looks about the same.
	 * 
	 * 
	 */
	 private String getContentURL ( )
	 {
	     try
	     {
	        String sourceContentIdStr = UrlUtil.getRequestParameter(_currentURL, "content_id");
	    	Id sourceContentId = Id.generateId(Content.DATA_TYPE, sourceContentIdStr);
	        ContentDbLoader contentDBLoader = ContentDbLoader.Default.getInstance();
	        Content sourceContent = contentDBLoader.loadById(sourceContentId);
	
	        // Folder content is matched as itself, with the current URL. Other content is matched
	        // through its parent folder and the parent page URL.
	        String targetContentURL = sourceContent.getIsFolder() ? _currentURL : _parentURL;
	        sourceContentId = sourceContent.getIsFolder() ? sourceContentId : sourceContent.getParentId(); 
	        Id targetContentId = matchUpContentFolder(sourceContentId);
	        
	        // If the target content id is found, we redirect to the close-fit folder. Otherwise,
	        // we keep the current script page.
	        if (!Id.isValid(targetContentId)) {
	        	return null;
	        }
	        
	    	// Without a query string there is nothing to rewrite.
	    	int index = targetContentURL.indexOf('?');
			if(index<0){
				return null;
			}
		 
			String targetBaseURL = targetContentURL.substring(0,index);

			//get the queryparam and replace the content id
			String targetQueryParamStr = UrlUtil.getQueryString(UrlUtil.getParameterMapping(targetContentURL));
			targetQueryParamStr = UrlUtil.removeParameterFromQueryString(targetQueryParamStr,"content_id");
			
		    return constructURLwithCorrectCourseId(targetBaseURL,targetQueryParamStr,"content_id=" + targetContentId.toExternalString());
	     }
	     catch(PersistenceException ex)
	     {
	 		// Only PersistenceException is turned into null here; other exceptions reach the
	 		// caller.
	 		return null;
	     }
	 }
	 
	 /**
	  * Try and find a content object is the target course that closely matches the content from the source course.
	  * 
	  * Keep iterating up the path until a match is found.
	  * 
	  * @return
	  * @throws PersistenceException
	  */
	private Id matchUpContentFolder(Id contentId) throws PersistenceException {
		// Walks up from the given content through its parents until the parent id is invalid. At
		// each level, the first item in this course with the same persistent title, an equal title
		// path and folder type wins. Each level costs one load plus one path load per candidate.
		Id sourceContentId = contentId;
	    while (Id.isValid(sourceContentId)) {
	        ContentDbLoader contentDBLoader = ContentDbLoader.Default.getInstance();
	        Content sourceContent = contentDBLoader.loadById(sourceContentId);
	
	        String sourceContentPath = getContentPath(sourceContentId);
	        
	        // An empty path means the path lookup failed, so this level is skipped.
	        if (StringUtil.notEmpty(sourceContentPath)) {

	        	// Find the content object that matches this path and title in the target course.
	        	List<Content> targetContents = contentDBLoader.loadByCourseIdAndTitle(_course.getId(), sourceContent.getPersistentTitle());
	        	if (targetContents != null) {
	        		for (Content targetContent : targetContents) {
	        			String targetContentPath = getContentPath(targetContent.getId());
	        			if (sourceContentPath.equals(targetContentPath)) {
	        				// We have a match because both the name, path match and also they are both folders
	        				if(targetContent.getIsFolder()){
	        					return targetContent.getId();
	        				}
	        			}
	        		}
	        	}
	        }
	        sourceContentId = sourceContent.getParentId();
	    }
	    // If we fail to find the content in the target course, return null
	    return null;
	}

	/**
	 * Joins the titles in the order loadContentPath returns them, e.g. "/Course Content/Week 1".
	 * Returns "" on failure, which never equals a non-empty source path.
	 */
	private String getContentPath(Id contentId) {
		List<Content> contentPath;
		StringBuffer contentPathBuffer = new StringBuffer();
		
		// Get the source content path, each parent node's title string is appended.
		try {
			contentPath = ContentDbLoader.Default.getInstance().loadContentPath(contentId);
		} catch (PersistenceException e) {
			contentPath = null;
		}
		if (contentPath != null) {
			for(Content theContent : contentPath) {
				contentPathBuffer.append("/" + theContent.getTitle());
			}

		}
		return contentPathBuffer.toString();
	}

	
}
