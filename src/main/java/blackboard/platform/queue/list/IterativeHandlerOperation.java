/*
 * Runs a queued bulk task that rebuilds a "select all" search from a stored URL and runs it, so
 * that a subclass row handler acts on each matched user, course or enrollment row. execute first
 * calls parseArgs, which deserializes the argument map written by createArgs.
 * buildSearchObjectFromTask then turns the URL parameters into a UserSearch, a CourseSearch or a
 * membership SelectQuery, and the subclass handler is attached to that query. As rows are handled,
 * subclasses call updateStatus, which drives the shared success and failure counters and the
 * failure detail buffer. buildResultMessage and getStatusDetail later turn those counters and
 * buffers into text.
 */
package blackboard.platform.queue.list;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseSearch;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserSearch;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.user.UserManager;
import blackboard.platform.user.UserManagerFactory;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IterativeHandlerOperation extends BaseQueuedOperation
{
  /**
   * createArgs writes the argument map with these keys and parseArgs reads it back with them, so
   * both sides must keep using the same constants.
   */
  private static final String SEARCH_TYPE_ARG = "searchType";
	
  /**
   * The search type values are compared case-insensitively in execute, buildSearchObjectFromTask
   * and updateStatus.
   */
  public static final String SEARCH_TYPE_USER = "USER";
  
  public static final String SEARCH_TYPE_COURSE = "COURSE";
  
  public static final String SEARCH_TYPE_ENROLL = "ENROLL";

  private static final String SEARCH_URL_ARG = "seleceAllSearchUrl";

  private static final String COURSE_SOURCE_TYPE_ARG = "source_type";

  /**
   * getStatusDetail compares the stored count with the rows actually handled, to flag runs that
   * handled fewer items than were selected.
   */
  private static final String ORIGINAL_ITEMS_COUNT_AGR = "originalItemsCount";
  
  /**
   * Holds the whole deserialized argument map, so subclasses can read keys beyond the four parsed
   * here.
   */
  protected Map<String, String> _argMap;
  
  protected String _selectAllSearchUrl;
  
  protected String _courseSourceType;
  
  protected String _searchType;
  
  /**
   * Reset at the start of execute and raised only through updateStatus.
   */
  protected int _successCount;
  
  protected int _failedCount;
  
  protected int _originalItemsCount;
  
  private UserManager _userMgr;
  
  /**
   * Plain text result that execute returns; it receives the summary and, when there were failures,
   * the failure detail.
   */
  protected final StringBuilder _results;
  
  /**
   * Set only for the USER and COURSE paths. It stays null for ENROLL, where execute runs the query
   * itself.
   */
  private BaseSearch _searchObject = null;
  
	private BbResourceBundle _bundle = BundleManagerFactory.getInstance()
			.getBundle("admin");
  
  /**
   * The course, user and membership maps are each filtered down to the single column name "id" and
   * are available to subclass row handlers.
   */
  protected final FilteredDbObjectMap _courseMap = new FilteredDbObjectMap(
			CourseDbMap.MAP, new String[] { "id" });;
  
  protected final FilteredDbObjectMap _userMap = new FilteredDbObjectMap(
			UserDbMap.MAP, new String[] { "id" });;
  
  protected final FilteredDbObjectMap _courseUserMap = new FilteredDbObjectMap(
			CourseMembershipDbMap.MAP, new String[] { "id" });
  
  
  /**
   * Creates the buffer that stores the plain text result messages.
   */
  public IterativeHandlerOperation()
  {
    _results = new StringBuilder();
  }
  
  /**
   * Returns the result text on success. If anything is thrown, it sets COMPLETE_ERRORS and returns
   * the stack trace text instead of the summary.
   */
  public String execute()
  {
    _successCount = 0;
    _failedCount = 0;
    try
    {
      parseArgs();
      SelectQuery query = buildSearchObjectFromTask();
      // The handler must be attached before any search runs, because subclasses only see rows
      // through it.
      query.setRowHandler(getCustomizedRowHandler());
      if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_USER))
      {
        UserDbLoader.Default.getInstance().loadByUserSearch((UserSearch) _searchObject);
      }
      else if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_COURSE))
      {
        CourseDbLoader.Default.getInstance().loadByCourseSearch((CourseSearch) _searchObject);
      }
      else if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_ENROLL))
      {
    	// For enrollments the membership query runs directly. Its returned results are not used;
    	// the per-row work happens in the row handler.
    	query.run();
    	query.getResults();
      }
      // The task is marked COMPLETE even when some rows failed; those failures show up only in the
      // counts and the detail text.
      _status = QueueTask.Status.COMPLETE;
    }
    catch (Throwable e)
    {
      ExceptionUtil.checkForThreadDeath(e);
      _status = QueueTask.Status.COMPLETE_ERRORS;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      return sw.toString();
    }
    
    // Reached only on the success path, after every row has been handled.
    buildResultMessage();
    
    return _results.toString();
  }

  /**
   * Return the corresponding RowHandler base on the application
   * 
   * @return the row handler applied to the search query
   */
  protected abstract RowHandler getCustomizedRowHandler();

  /**
   * Return the result summarize message base on the application
   * 
   * @return result message
   */
  protected abstract String getResultSummarize();

  /**
   * Return if the user is Modifiable or not base on the application
   * 
   * @return  Modifiable or not (boolean)
   */
  protected boolean isUserModifiable(User user)
  {
    // A user counts as modifiable when not disabled and removable. On an integrated system the
    // user must also be owned by the integration. This depends on parseArgs having set _userMgr
    // and _isSystemIntegrated.
    boolean canChangeAvailability = !_userMgr.isUserDisabled(user) && _userMgr.isUserRemovable(user);

    if( _isSystemIntegrated )
    {
      UserIntegrationManagerEx mgr = UserIntegrationManagerExFactory.getInstance();
      canChangeAvailability = canChangeAvailability && mgr.isUserOwnedByIntegration( user.getId() );
    }
    return canChangeAvailability;
  }
  
  protected boolean isCourseModifiable(Course course)
  {
    // RowStatus 2 counts as disabled and 1 or 3 as deleted, so only other values, for example 0,
    // return true.
    Integer rowStatus = course.getBbAttributes().getInteger("RowStatus");
    boolean isCourseDisabled = (rowStatus.intValue() == 2) ? true : false;
    boolean isCourseDeleted  = rowStatus.intValue() == 3 || rowStatus.intValue() == 1;
	return  !isCourseDisabled && !isCourseDeleted;
  }
  
  public String getDisplayName()
  {
    return BundleUtil.getMessage("admin", "admin.selectAll.queuetask.type");
  }
  
  /**
   * Appends the subclass summary and a blank line. The red failure lines are added only if at
   * least one row failed.
   */
  private void buildResultMessage()
  {
	_results.append(getResultSummarize());
	_results.append("\r\n\r\n");
    
    if (_failedCount > 0)
    {
      _results.append(_resultsDetail.toString());
    }
  }

  /**
   * Builds localized lines for title, start, end, status and "successes of processed". For
   * example, 8 successes and 2 failures with an original count of 12 report 8 of 10, plus the
   * fewer-results note because 10 is less than 12.
   */
  public String getStatusDetail(String strLocale)
  {
    StringWriter buffer = new StringWriter();
	buffer.append(_bundle.getString("admin.selectAll.queuetask.message.task.action", _task.getTitle(strLocale))).append("\r\n");
	buffer.append(_bundle.getString("admin.selectAll.queuetask.message.task.started", _task.getDisplayableStartDate(""))).append("\r\n");
	buffer.append(_bundle.getString("admin.selectAll.queuetask.message.task.stopped", _task.getDisplayableEndDate(""))).append("\r\n");
	buffer.append(_bundle.getString("admin.selectAll.queuetask.message.task.status", _task.getDisplayableStatus())).append("\r\n");
	buffer.append(_bundle.getString("admin.selectAll.queuetask.message.task.result", 
		String.valueOf(_successCount), String.valueOf(_successCount + _failedCount)));
	if (_successCount + _failedCount < _originalItemsCount)
	{
	  buffer.append("( ").append(_bundle.getString("admin.selectAll.queuetask.less.result.message")).append(" )");
	}
	buffer.append("\r\n");
	buffer.append("\r\n");
	return buffer.toString();
  }
  
  /**
   * An unrecognized search type, or an enrollment URL with no course_id, yields null. execute then
   * throws on setRowHandler and ends with COMPLETE_ERRORS.
   */
  protected SelectQuery buildSearchObjectFromTask() throws PersistenceException
  {
	SelectQuery sq = null;
	if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_USER))
	{
	  _searchObject = getUserSearchBySelectAllSearchUrl(_selectAllSearchUrl);
	  sq = ((UserSearch)_searchObject).getQuery();
	}
	else if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_COURSE))
	{
	  // The source type sets the course service level; see getCrsServiceLevel.
	  _searchObject = getCourseSearchBySelectAllSearchUrl(_selectAllSearchUrl, this.getCrsServiceLevel(_courseSourceType));
	  sq = ((CourseSearch)_searchObject).getQuery();
	}
	else if (_searchType.equalsIgnoreCase(IterativeHandlerOperation.SEARCH_TYPE_ENROLL))
	{
	  sq = getEnrollSearchQueryBySelectAllSearchUrl(_selectAllSearchUrl);
	}
	return sq;
  }

  /**
   * Shorthand that treats the entity as modifiable and supplies no exception message or task name.
   */
  protected void updateStatus(String entityId, boolean success)
  {
	this.updateStatus(entityId, success, null);
  }
  
  protected void updateStatus(String entityId, boolean success, String exceptionMsg)
  {
	this.updateStatus(entityId, success, exceptionMsg, true, null);	
  }
  
  /**
   * A success only raises _successCount. A failure appends one red-font line to _resultsDetail and
   * raises _failedCount. Modifiable entities get the generic message with the exception text.
   * Otherwise a bundle key is built from taskName, which must then be non-null, and from the
   * search type. For example, "delete" on a COURSE search with source type "CLUBS" uses the key
   * ending in "delete.task.status.failMessage.orgs".
   */
  protected void updateStatus(String entityId, boolean success, String exceptionMsg, boolean ismodifiable, String taskName)
  {
	if (success)
	{
	  _successCount++;
	}
	else
	{
	  _resultsDetail.append("<Font color=\"red\">");
	  if (ismodifiable)
	  {
	    _resultsDetail.append(_bundle.getString("admin.selectAll.queuetask.exception.failMessage", entityId, exceptionMsg));
	  }
	  else
	  {
        StringBuilder resultKey = new StringBuilder();
		if (taskName.equalsIgnoreCase("changeAvailable"))
		{
		  resultKey.append("admin.selectAll.changeAvailable.task.status.failMessage.").append(_searchType.equalsIgnoreCase(SEARCH_TYPE_USER) ? "users" : "courses");
		}
		else if (taskName.equalsIgnoreCase("delete"))
		{
		  resultKey.append("admin.selectAll.delete.task.status.failMessage.").append(_searchType.equalsIgnoreCase(SEARCH_TYPE_USER) ? "users" : (_searchType.equalsIgnoreCase(SEARCH_TYPE_ENROLL) ? "enrolls" : (_courseSourceType.equals("COURSES") ? "courses" : "orgs")));
		}
		else if (taskName.equalsIgnoreCase("categorize"))
		{
		  resultKey.append("admin.selectAll.categorize.task.status.failMessage.courses");
		}
		_resultsDetail.append(_bundle.getString(resultKey.toString(), entityId));
	  }  
	  _resultsDetail.append("</Font>\r\n");
	  _failedCount++;
	}
  }

  /**
   * The count is stored as a string and read back with Integer.parseInt in parseArgs.
   */
  protected static Map<String, String> createArgs(String selectAllSearchUrl,
      String searchType, String sourceType, int originalItemsCount)
  {
	Map<String, String> argMap = new HashMap<String, String>();
    argMap.put(IterativeHandlerOperation.SEARCH_URL_ARG, selectAllSearchUrl);
    argMap.put(IterativeHandlerOperation.COURSE_SOURCE_TYPE_ARG, sourceType);
    argMap.put(IterativeHandlerOperation.ORIGINAL_ITEMS_COUNT_AGR, String.valueOf(originalItemsCount));
    argMap.put(IterativeHandlerOperation.SEARCH_TYPE_ARG, searchType);
    
    return argMap;
  }
  
  /**
   * This must run before buildSearchObjectFromTask and isUserModifiable, since it sets the search
   * type, URL, source type, integration flag and user manager. A missing count makes
   * Integer.parseInt throw NumberFormatException, which execute catches.
   */
  protected void parseArgs() throws PersistenceException
  {
	String key;
    try 
    { 
      @SuppressWarnings("unchecked")
      Map<String, String> argMap = (Map<String, String>)ObjectSerializer.deSerializeObject(_task.getArguments());
      _argMap = argMap;
      
	  key = IterativeHandlerOperation.SEARCH_URL_ARG;
      _selectAllSearchUrl = argMap.get(key);
      
      key = IterativeHandlerOperation.COURSE_SOURCE_TYPE_ARG; 
      _courseSourceType = argMap.get(key);
  
      key = IterativeHandlerOperation.SEARCH_TYPE_ARG; 
      _searchType = argMap.get(key);
  
      key = IterativeHandlerOperation.ORIGINAL_ITEMS_COUNT_AGR; 
      _originalItemsCount = Integer.parseInt(argMap.get(key));
      
      _isSystemIntegrated = LmsIntegrationManagerExFactory.getInstance().isSystemIntegrated();
      
      _userMgr = UserManagerFactory.getInstance();
    } 
    catch (PersistenceException e) { throw e; }
  }

  /**
   * searchTypeString picks the user search strategy and defaults to UserInformation when absent.
   * An unknown name makes SearchType.valueOf throw IllegalArgumentException.
   */
  protected UserSearch getUserSearchBySelectAllSearchUrl(String userSelectAllSearchUrl)
  {
    Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(userSelectAllSearchUrl);
    String searchType = null;
    if (paramMap.containsKey("searchTypeString"))
    {
      searchType = paramMap.get("searchTypeString").get(0);
    }
    // default to the user information search when no type is given
    if (searchType == null)
    {
      searchType = "UserInformation";
    }
    return getUserSearchType(SearchType.valueOf(searchType)).getUserSearchBySelectAllSearchUrl(userSelectAllSearchUrl);
  }
  /****************User Search Type*******************/
  public enum SearchType 
  {
    /**
     * The constant names must match the searchTypeString values exactly, because Enum.valueOf is
     * case-sensitive.
     */
    UserInformation,
    Enrollment,
    Lastlogin,
	Systemroles;
  }
  
  /**
   * Each implementation reads its own URL parameters and returns a configured UserSearch.
   */
  interface UserSearchType  
  {
    public  UserSearch getUserSearchBySelectAllSearchUrl(String userSelectAllSearchUrl);
  }
  
  /**
   * Returns a new strategy on every call. The strategies are inner classes, so they need this
   * enclosing instance.
   */
  public UserSearchType getUserSearchType(SearchType searchType)
  {
    switch (searchType)
    {
    case UserInformation: 	return new UserInformationSearchType();
    case Enrollment: 		return new EnrollmentSearchType();  
    case Lastlogin: 		return new LastloginSearchType();
    case Systemroles: 	    return new SystemrolesSearchType();
    default: 	    		return new UserInformationSearchType();
    }
  }
  
  public class UserInformationSearchType implements UserSearchType
  {
    public UserInformationSearchType()
    {
    }
    
	/**
	 * Parameter names are matched case-insensitively and unknown ones are ignored. Any missing
	 * parameter reaches getNameSearch as null. The search is marked as non-enrollment, checks the
	 * system role entitlement, and sets onlyShowEnabled to false.
	 */
	public UserSearch getUserSearchBySelectAllSearchUrl(
		String userSelectAllSearchUrl)
	{
	  Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(userSelectAllSearchUrl);
	  String searchText = null;
      UserSearch.SearchKey searchKey = null;
      SearchOperator searchOp = null;
      for (String key : paramMap.keySet())
      {
    	if (key.equalsIgnoreCase("userInfoSearchKeyString"))
    	{
    	  searchKey = UserSearch.SearchKey.valueOf(paramMap.get(key).get(0));
    	  if (searchKey == null)
    	  {
    	    searchKey = UserSearch.SearchKey.UserName;
    	  }
    	}
    	else if (key.equalsIgnoreCase("userInfoSearchText"))
    	{
    		searchText = String.valueOf(paramMap.get(key).get(0));
    		if (searchText == null)
    		{
    			searchText = "";
    		}
    	}
    	else if (key.equalsIgnoreCase("userInfoSearchOperatorString"))
    	{
    	  searchOp = SearchOperator.valueOf(paramMap.get(key).get(0));
    	  if (searchOp == null)
    	  {
    	    searchOp = SearchOperator.StartsWith;
    	  }
    	}
      }
      
      boolean checkEntitlement = true;
      boolean onlyShowEnabled = false;
	
      UserSearch userSearch = SearchHelper.getNameSearch(searchKey, searchOp, searchText);
      userSearch.setEnrollSearch(false);
      userSearch.setCheckSysRoleEntitlement(checkEntitlement);
      userSearch.setOnlyShowEnabled(onlyShowEnabled);
		
	  return userSearch;
	}
  }
  
  public class SystemrolesSearchType implements UserSearchType
  {
    public SystemrolesSearchType()
    {
    }
    
	public UserSearch getUserSearchBySelectAllSearchUrl(
		String userSelectAllSearchUrl)
	{
	  // The role list is URL-decoded and split on commas, so "a,b" becomes [a, b]. Without the
	  // parameter, a null list is passed to setRoleParameter.
	  Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(userSelectAllSearchUrl);
      List<String> roleIdList = null;
      String key = "multiselect_right_values";
      if(paramMap.containsKey(key))
      {
    	String roleIdStr = UrlUtil.decodeUrl(paramMap.get(key).get(0));
    	roleIdList = Arrays.asList(roleIdStr.split(","));
      }
     
      UserSearch us  = new UserSearch();;
      us.setRoleParameter(roleIdList);
      us.setEntitlementParameter();
		
	  return us;
	}
  }
  
  public class EnrollmentSearchType implements UserSearchType
  {
    public EnrollmentSearchType()
    {
    }
    
	public UserSearch getUserSearchBySelectAllSearchUrl(
		String userSelectAllSearchUrl)
	{
	  // enrollCount stays 0 when absent or empty, and enrollIsCourse stays true when absent.
	  // Boolean.valueOf gives true only for "true" ignoring case, so "TRUE" is true and "yes" is
	  // false.
	  Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(userSelectAllSearchUrl);
      int enrollCount = 0;
      boolean enrollIsCourse = true;
      SearchOperator searchOp = null;
      for (String key : paramMap.keySet())
      {
    	if (key.equalsIgnoreCase("enrollSearchOperatorString"))
    	{
    	  searchOp = SearchOperator.valueOf(paramMap.get(key).get(0));
    	}
    	else if (key.equalsIgnoreCase("enrollCount"))
    	{
    	  String enrollCountS = String.valueOf(paramMap.get(key).get(0));
    	  if (StringUtil.notEmpty(enrollCountS))
    	  {
    	    enrollCount = Integer.parseInt(enrollCountS);
    	  }
    	}
    	else if (key.equalsIgnoreCase("enrollIsCourse"))
    	{
    	  enrollIsCourse = Boolean.valueOf(paramMap.get(key).get(0));
    	}
      }
      
      UserSearch us  = new UserSearch();;
      us.setEnrollmentParameter(enrollCount, searchOp, enrollIsCourse);
      us.setEntitlementParameter();
				
	  return us;
	}
  }
  
  public class LastloginSearchType implements UserSearchType
  {
    public LastloginSearchType()
    {
    }
    
	public UserSearch getUserSearchBySelectAllSearchUrl(
		String userSelectAllSearchUrl)
	{
	  // The date is URL-decoded before parsing. If it cannot be parsed, the current time in the
	  // current locale is used, while a missing parameter leaves the date null.
	  Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(userSelectAllSearchUrl);
      SearchOperator searchOp = null;
      Calendar loginDate = null;
      for (String key : paramMap.keySet())
      {
        if (key.equalsIgnoreCase("loginSearchOperatorString"))
        {
          searchOp = SearchOperator.valueOf(paramMap.get(key).get(0));
        }
        else if (key.equalsIgnoreCase("loginDateFilter_datetime"))
        {
          loginDate = DbUtil.stringToCalendar(UrlUtil.decodeUrl(paramMap.get(key).get(0)));
          if (loginDate == null)
          {
            loginDate = GregorianCalendar.getInstance(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
          }
        }
      }

      boolean checkEntitlement = true;
      boolean onlyShowEnabled = false;
	
      UserSearch userSearch = SearchHelper.getLoginDateSearch(searchOp, loginDate);
      userSearch.setEnrollSearch(false);
      userSearch.setCheckSysRoleEntitlement(checkEntitlement);
      userSearch.setOnlyShowEnabled(onlyShowEnabled);
		
	  return userSearch;
	}
  }  
  /****************User Search Type*******************/
  
  /****************Course Search Type*****************/
  public CourseSearch getCourseSearchBySelectAllSearchUrl(String courseSelectAllSearchUrl, Course.ServiceLevel serviceLevel)
  {
    // Parameter names are matched case-insensitively. When a creation date is given but cannot be
    // parsed, the current moment plus one day in the current locale is used. With no date
    // parameter, null is passed as the date.
    Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(courseSelectAllSearchUrl);
    String searchText = null;
    CourseSearch.SearchKey searchKey = null;
    SearchOperator searchOp = null;
    SearchOperator searchDateOp = null;
    Calendar dateCreated = null;
    for (String key : paramMap.keySet())
    {
      if (key.equalsIgnoreCase("courseInfoSearchKeyString"))
      {
        searchKey = CourseSearch.SearchKey.valueOf(paramMap.get(key).get(0));
      }
      else if (key.equalsIgnoreCase("courseInfoSearchText"))
      {
        searchText = String.valueOf(paramMap.get(key).get(0));
      }
      else if (key.equalsIgnoreCase("courseInfoSearchOperatorString"))
      {
        searchOp = SearchOperator.valueOf(paramMap.get(key).get(0));
      }
      else if (key.equalsIgnoreCase("dateCreatedSearchOperatorString"))
      {
        searchDateOp = SearchOperator.valueOf(paramMap.get(key).get(0));
        if (searchDateOp == null)
        {
          searchDateOp = SearchOperator.LessThan;
        }
      }
      else if (key.equalsIgnoreCase("bbDateTimePicker_datetime"))
      {
        dateCreated = DbUtil.stringToCalendar(UrlUtil.decodeUrl(paramMap.get(key).get(0)));
        if (dateCreated == null)
        {
          dateCreated = GregorianCalendar.getInstance(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
          dateCreated.add(Calendar.DATE, 1);
        } 
      }
    }
    
    CourseSearch courseSearch = SearchHelper.getViewCoursesSearch(searchKey,
			searchOp, searchText, searchDateOp, (dateCreated == null) ? null : dateCreated.getTime(),
			serviceLevel, false, true, true);
    
    return courseSearch;
  }
  /****************Course Search Type*****************/
  
  /***************Enrollment Search Type**************/
  private SelectQuery getEnrollSearchQueryBySelectAllSearchUrl(String selectAllSearchUrl) throws PersistenceException
  {
	// Selects the memberships whose CourseId equals the Id built from the course_id parameter.
	// Without that parameter it returns null.
	Map<String, List<String>> paramMap = UrlUtil.getParameterMapping(selectAllSearchUrl);

	String key = "course_id";
	SimpleSelectQuery query = null;
	if (paramMap.containsKey(key))
	{
      Id courseId = Id.generateId(Course.DATA_TYPE, paramMap.get(key).get(0));
      query = new SimpleSelectQuery(CourseMembershipDbMap.MAP);
      query.addWhere("CourseId", courseId);
	}
    
    return query;
  }
  /***************Enrollment Search Type**************/
  
  protected Course.ServiceLevel getCrsServiceLevel(String sourceType)
  {
    // Expects a non-null source type. "COURSES" maps to FULL and "CLUBS" to COMMUNITY; any other
    // value returns null.
    if (sourceType.equals("COURSES"))
    {
      return Course.ServiceLevel.FULL;
    }
    else if (sourceType.equals("CLUBS"))
    {
      return Course.ServiceLevel.COMMUNITY;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Stays false until parseArgs reads the system integration state.
   */
  private boolean _isSystemIntegrated = false;
  /**
   * Collects the red failure lines from updateStatus. buildResultMessage copies it into _results
   * only when _failedCount is above zero.
   */
  StringBuilder _resultsDetail = new StringBuilder();
}
