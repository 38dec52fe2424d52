package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.base.Metadata;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptManager;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CsvGradableItem;
import blackboard.platform.gradebook2.CsvGrade;
import blackboard.platform.gradebook2.CsvGradebookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeManager;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GroupMembershipView;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads gradebook data for a single column, a single student or a whole course, and handles
 * import, category and settings updates and grade event notifications.
 */
public class GradebookManagerImpl
{
  private final CourseUserInformationDAO _memberDAO = CourseUserInformationDAO.get();
  private final GradableItemDAO _gradableItemDAO = GradableItemDAO.get();
  private final GradebookTypeDAO _gradeTypeDAO = new GradebookTypeDAO();
  private final GradingPeriodDAO _gradingPeriodDAO = new GradingPeriodDAO();
  private final GradebookSettingsDAO _gradebookSettingsDAO = new GradebookSettingsDAO();
  private final GradebookCustomViewDAO _customViewDAO = new GradebookCustomViewDAO();

  // group management
  private final GroupViewDAO _groupDAO = GroupViewDAO.get();
  private final GroupMembershipViewDAO _groupMembershipDAO = GroupMembershipViewDAO.get();

  private final GradeDAO _gradeDAO = GradeDAO.get();
  private final GradeDetailDAO _gradeDetailDAO = GradeDetailDAO.get();
  private final AttemptDAO _attemptDAO = AttemptDAO.get();

  /**
   * When false, every entitlement check in this class is skipped; the flag is also handed to each
   * sub-manager created here.
   */
  protected final boolean _securityCheck;
  
  public GradebookManagerImpl(boolean securityCheck)
  {
    _securityCheck = securityCheck;
  }

  /**
   * Main grade book modules that allows retrieving course grade book data based
   * on the request: for a single item, a single student or the whole course.
   * 
   * @param req
   * @return the class instance containing the course grade book and student
   *         grade data.
   * @throws GradebookException
   * @throws BbSecurityException
   */
  public BookData getBookData(BookDataRequest req)
      throws GradebookException,
      BbSecurityException
  {
    try
    {
      // Defaults to the current context's membership; getStudentList uses it to limit a limited
      // grader to assigned students.
      if (null == req.getCourseMembership())
      {
        req.setCourseMembership(ContextManagerFactory.getInstance().getContext().getCourseMembership());
      }
      
      // An item id takes precedence over a student id; with neither, the whole course is loaded.
      if (null != req.getItemId())
      {
        return getBookDataForItem(req);
      }
      else if (null != req.getStudentId())
      {
        return getBookDataForStudent(req);
      }
      else
      {
        return getBookDataForCourse(req);
      }
    }
    catch (RuntimeException e)
    {
      LogServiceFactory.getInstance().logError("Could not load book data for course for req " + req, e);
      throw e;
    }
    catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logError("Could not load book data for course for req " + req, e);
      throw new GradebookException(e);
    }
  }

  /**  
   * Returns all the data needed to display the gradebook, for all students, for all grade columns.
   * @param req
   * @return
   * @throws KeyNotFoundException 
   * @throws PersistenceRuntimeException 
   * @throws BbSecurityException 
   */
  private BookData getBookDataForCourse(BookDataRequest req) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    // SET TRANSACTION READ ONLY is not issued on SQLServer
    if (!BbDatabase.getDefaultInstance().isSqlServer())
    {
      // A failure here is only logged at info level; loading continues without read-only mode.
      try
      {
        JdbcQueryHelper setReadOnly = new JdbcQueryHelper("SET TRANSACTION READ ONLY");
        setReadOnly.execute();
      }
      catch (Exception e)
      {
        // We may be running in a bigger transaction with our call to this method
        // So, we will just ignore and continue
        LogServiceFactory.getInstance().logInfo(
                                               "Tansaction isolation level could not be set to READ ONLY. That is expected in the rare case where the transaction boundaries are wider than the call to this method (known case: unit testing).",
                                               e);
      }
    }

    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    // A columns-only request skips the student list, schemas, views, groups, colour scheme and
    // cumulative grading, but still loads formulas and builds the calculation structures.
    boolean forColumnsOnly = req.isForColumnsOnly();    // just need columns, formulas & settings because we're just running
                                                        // formula (Not doing cumulative grading)
    boolean needsRecalculation = false;
    boolean fullRecalculation = false;
    Id courseId = req.getCourseId();

    BookData bookData = new BookData(courseId);

    //
    // Load basic stuff
    long bookVersion = req.getBookVersionNumber();
    boolean withGrade = req.isIncludeGrades();

    // Get version
    bookData.setVersion(BookVersionDAO.get().getBookVersion(courseId));

    // Student list
    if (!forColumnsOnly)
    {
      bookData.setCourseUserInformation(getStudentList(courseId, req.getCourseMembership()));
    }

    /**
     * Get the version of the grade book, if the version parameter is 0, then we know that we
     * need to recalculate the entire gradebook
     */
    if (withGrade)
    {
      // A bookVersion of 0 forces a full recalculation. Otherwise a column newer than bookVersion
      // forces one too. Example: bookVersion 40 with max item version 42 gives a full load; with
      // max item version 38 only grades changed since 40 are loaded.
      if (bookVersion == 0)
      {
        fullRecalculation = true;
      }
      else
      {
        // Check versions to ensure we have the latest version of data
        long lastItemUpdateLong = GradableItemDAO.get().getMaxItemVersion(courseId).getValue();

        // If item has been updated we need a full recalculation
        if (lastItemUpdateLong > bookVersion)
        {
          fullRecalculation = true;
        }
      }
    }

    // The book is marked complete only when all grades come from version 0; a delta book holds
    // just the changed ones.
    bookData.setContainsAllGrades(fullRecalculation);

    // Only load grades if necessary
    if (withGrade)
    {
      // Get a list of grades with attempts
      List<GradeWithAttemptScore> grades = _gradeDAO.getAllGradesForGradeBook(courseId, fullRecalculation ? 0 : bookVersion);

      // .. and stuff them in the book data
      bookData.setGradeWithAttemptScore(grades);

      // Does the gradebook need calculation?
      if (!grades.isEmpty() || fullRecalculation)
      {
        needsRecalculation = true;
        
        // In a delta load the grades list holds only grades changed since bookVersion. Aggregate
        // columns need every grade of an affected student, so the list is replaced by the full
        // grade sets of those students, and students with no changed grade drop out. Example:
        // bookVersion 40 with changed grades for students A and B only gives all of A's and B's
        // grades and none of C's.
        if (bookVersion > 0 && !fullRecalculation)
        {
          // Get all grades for students who have grades (needed for aggregate columns)
          bookData.setGradeWithAttemptScore(loadMissingStudentGrades(grades));
        }
      }
    }

    // Stays empty unless formulas run below, so a book without recalculation carries no formulas.
    List<CumulativeGradingFormula> formulas = Collections.emptyList();
    if (needsRecalculation || forColumnsOnly)
    {
      formulas = CumulativeGradingFormulaDAO.get().loadByCourseId(courseId);
    }
    // When recalculation is needed or formulas run for a columns-only request, every column is
    // loaded (version 0) so formulas can read them all; the list is cut back to the delta further
    // down. Otherwise only columns changed since bookVersion are loaded.
    bookData.setGradableItems(GradableItemDAO.get().loadCourseGradebook(courseId, (needsRecalculation || forColumnsOnly) ? 0 : bookVersion));
    bookData.setGradebookSettings(getGradebookSettings(courseId));
    bookData.setCumulativeGradingFormulas(formulas);
    bookData.setGradebookTypes(getGradebookTypeForCourse(courseId));

    if (!forColumnsOnly)
    {
      // Get list of grading schemas
      GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(_securityCheck);
      bookData.setGradingSchemas(schemaMgr.getGradingSchemasWithSymbols(courseId, bookVersion));

      // Get hidden student list
      bookData.setHiddenStudentIds(_memberDAO.getHiddenUserIds(courseId));

      // Get a list of student with attempts
      bookData.setAttemptStatus(_gradeDAO.getAttemptStatus(courseId, fullRecalculation ? 0 : bookVersion));

      GCStudentInfoManagerImpl studentInfoMgr = new GCStudentInfoManagerImpl(_securityCheck);
      bookData.setStudentInfoLayout(studentInfoMgr.getStudentInfoLayouts(courseId, true, false));

      GradingPeriodManagerImpl gradingPeriodMgr = new GradingPeriodManagerImpl(_securityCheck);
      bookData.setGradingPeriods(gradingPeriodMgr.getGradingPeriods(courseId));

      // Views are loaded as changed since bookVersion, while the id list covers every view of the
      // course.
      List<GradebookCustomView> customViews = _customViewDAO.getCustomViews(courseId, bookVersion);
      bookData.setCustomViews(customViews);
      bookData.setCustomViewIds(_customViewDAO.getIdsForCourse(courseId));

      // get group memberships for all groups in all custom views:
      Map<Id, List<GroupMembershipView>> groupMembershipMap = new HashMap<Id, List<GroupMembershipView>>();
      getGroupMemberships(groupMembershipMap, customViews);

      // if we were brought here through a custom view, we want to make sure that view's groups are included
      if (null != req.getCustomViewId())
      {
        // The requested view may be missing from the version-filtered views above, so its groups
        // are loaded by its id.
        addCustomViewGroups(groupMembershipMap, customViews, req.getCustomViewId());
      }

      bookData.setGroupMemberships(groupMembershipMap);
    }

    // If we need to do a full calc, create the data structures
    // and load all grades if we're not on a fully updated book
    if (needsRecalculation || forColumnsOnly)
    {

      bookData.createGB1Formula();

      if (!forColumnsOnly)
      {
        // Cumulative grading needs students and grades, which a columns-only request does not
        // load.
        bookData.runCumulativeGrading();
      }
      // compute the max points possible on calculated columns
      bookData.computeCalculatedColumnsMaxPointsPossible();

      // Compute the delta
      if (bookVersion > 0)
      {
        // Load columns modified since last version
        List<GradableItem> deltaItems = GradableItemDAO.get().loadCourseGradebook(courseId, bookVersion);

        // If there are calculated columns, all the values in them might have changed for everybody, we have to send them
        for (GradableItem item : bookData.getGradableItems())
        {
          if (item.isCalculated())
          {
            // Remove then add leaves one copy of each calculated column at the end of the delta
            // list, whether or not the column itself changed, since its values may change for
            // every student.
            deltaItems.remove(item);
            deltaItems.add(item);
          }
        }

        // send the corrupted cumulative items, if they weren't already added from above
        for (Id corruptedItemId : bookData.getCorruptedCumulativeItems())
        {
          GradableItem item = bookData.getItem(corruptedItemId);
          // Prevents a second copy of a column already added as changed or calculated.
          if (!deltaItems.contains(item))
          {
            deltaItems.add(item);
          }
        }

        bookData.setGradableItems(deltaItems);

        // trim grades that have not changed
        bookData.trimUnchangedGrades(bookVersion);
      }
    }

    // Tells the caller, through the request, whether the returned book is a full one.
    req.setHasRequiredFullCalculation(fullRecalculation);  
    
    // the grid color scheme is not needed for a columns only request
    if (!forColumnsOnly)
    {
      bookData.setGridColorScheme(GradebookManagerFactory.getGridColorSchemeManager()
          .getGridColorSchemeByCourseId(courseId, bookVersion));
    }

    return bookData;
  }
  /***********************************************************************
   *  Returns the visible gradebook menu items contributed by Building
   *  Blocks that are available and accessible to the current user.
   ***********************************************************************/
  public List<Metadata> setAllB2navItems()
  {    
    try
    {
      List<Metadata> b2ExtensionList = new ArrayList<Metadata>();
      // Only visible items that are available and accessible to the user are listed, each as
      // Metadata with the label as name and the URL as value.
      List<NavigationItem> navItems = NavigationItemDbLoader.Default.getInstance().loadByFamilyAndComponentType("cp_gradebook",
                                                                                                               NavigationItem.ComponentType.MENU_ITEM);
      // A null list yields an empty result.
      if (navItems != null)
      {
        for (NavigationItem ni : navItems)
        {
          if (ni.getIsVisible())
          {
            NavigationItemControl nic = NavigationItemControl.createInstance(ni);

            // If available and user has entitlement, add to list
            if (nic.isAvailable() && nic.userHasAccess())
            {
              Metadata dataBean = new Metadata();
              
              dataBean.setName(nic.getLabel());
              dataBean.setValue(nic.getUrl());
              b2ExtensionList.add(dataBean);
            }
          }
        }
      }
      return b2ExtensionList;
    }
    catch (PersistenceException e)
    {
      // Persistence failures are rethrown unchecked.
      throw new RuntimeException(e);
    }
  }
  /**
   * add the groups associated with the customViewId to the Map of groupMemberships
   *
   * @param groupMembershipMap the Map of groups associated with each custom view
   * @param customViews the list of custom views for the course
   * @param customViewId the view id we want to make sure is included in the map
   * @throws KeyNotFoundException
   */
  private void addCustomViewGroups(Map<Id, List<GroupMembershipView>> groupMembershipMap,
                                   List<GradebookCustomView> customViews,
                                   Id customViewId)
      throws KeyNotFoundException
  {
    // see if this view is already included, if so, we're done
    for (GradebookCustomView view : customViews)
    {
      // A view already in the list had its groups gathered by getGroupMemberships.
      if (view.getId().equals(customViewId))
      {
        return;
      }
    }
    // not found, so we need to add this view to the Map:
    List<GradebookCustomView> tempList = new ArrayList<GradebookCustomView>();
    // A missing view surfaces as KeyNotFoundException, which getBookData wraps in
    // GradebookException.
    tempList.add(_customViewDAO.loadById(customViewId));
    getGroupMemberships(groupMembershipMap, tempList);
  }

  /**
   * Load the most recent grade (and most recent graded attempt) for students who
   * have at least one grade item. This is required to calculate aggregate columns
   * since we are doing delta loading.
   * 
   * @param grades list of grades
   * @return altered grades list
   */
  private List <GradeWithAttemptScore> loadMissingStudentGrades(List <GradeWithAttemptScore> grades)
  {
    Set<Id> loadedStudentIds = new HashSet<Id>();
    List<GradeWithAttemptScore> allGrades = new ArrayList<GradeWithAttemptScore>();

    for (GradeWithAttemptScore grade : grades)
    {
      // Set.add returns false for a student already seen, so each student's grades are fetched
      // once. Example: three changed grades spread over two students cause two lookups.
      if (loadedStudentIds.add(grade.getCourseUserId()))
      {
        List<GradeWithAttemptScore> studentGrades = _gradeDAO.getStudentGrades(grade.getCourseUserId(), false);
        allGrades.addAll(studentGrades);
      }
    }

    return allGrades;
  }

  /**
   * Fills the given map in place with the memberships of every group aliased in the views and
   * returns that same map.
   */
  private Map<Id, List<GroupMembershipView>> getGroupMemberships(Map<Id, List<GroupMembershipView>> groupMembershipMap,
                                                                 List<GradebookCustomView> customViews)
  {
    for (GradebookCustomView view : customViews)
    {
      Map<String, Id> aliases = view.getAliases();

      for (Map.Entry<String, Id> entry : aliases.entrySet())
      {
        // only group alias keys are of interest here
        if (entry.getKey().startsWith("gr"))
        {
          Id groupId = entry.getValue();
          // Each group's memberships are fetched once even when several views alias the same
          // group.
          if (null == groupMembershipMap.get(groupId))
          {
            groupMembershipMap.put(groupId, _groupMembershipDAO.getMembershipByGroupId(groupId));
          }
        }
      }
    }

    return groupMembershipMap;
  }

  /**
   * Retrieves the grade book data needed for calculation based on course id.
   * 
   * @param courseId
   * @return the class instance containing the course grade book columns,
   *         settings and formulas.
   * @throws GradebookException
   * @throws PersistenceRuntimeException
   */
  BookData getBookDataForCalculation(Id courseId) 
      throws GradebookException, PersistenceRuntimeException
  {
    // No entitlement check is made here, unlike the public loaders. Categories are loaded only
    // under category weighting.
    BookData bookData = new BookData(courseId);
    // Get list of grade columns
    bookData.setGradableItems(GradableItemDAO.get().loadCourseGradebookForCalculation(courseId));

    bookData.setGradebookSettings(_gradebookSettingsDAO.getSettingsForCourse(courseId));

    bookData.setCumulativeGradingFormulas(CumulativeGradingFormulaDAO.get().loadByCourseId(courseId));

    if (bookData.getGradebookSettings().getWeightType() == GradebookSettings.WeightType.CATEGORY)
    {
      bookData.setGradebookTypes(_gradeTypeDAO.getGradebookTypeForCourse(courseId));
    }
    bookData.createGB1Formula();
    return bookData;
  }

  /**
   * Main grade book modules that allows retrieving course grade book data based
   * on course id and student id. Unless statistics are computed, the book
   * contains a student list of one.
   * 
   * @param req
   * @return the class instance containing the course grade book and student
   *         grade data.
   * @throws GradebookException
   * @throws BbSecurityException
   */
  BookData getBookDataForStudent(BookDataRequest req)
      throws GradebookException,
      BbSecurityException,
      PersistenceRuntimeException
  {
    // Either entitlement is enough: grade viewing or gradebook modification.
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.user.grades.VIEW")
        && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    Id courseId = req.getCourseId();
    Id studentId = req.getStudentId();
    boolean forGradesOnly = req.isForGradesOnly();
    // Statistics are considered only when requested and CachedItemStatDAO reports that the course
    // includes them.
    boolean needsStat = req.isIncludeItemStat() && CachedItemStatDAO.get().includesStatistics(req.getCourseId());
    BookData bookData = new BookData(courseId);

    // Use the cached statistics if there are any
    if (needsStat)
    {
      Collection<CachedItemStat> stats = CachedItemStatDAO.get().getItemStats(courseId);

      // Cached statistics are reused as they are; only an empty cache leads to a course-wide load
      // and recomputation.
      if (!stats.isEmpty())
      {
        bookData.setItemStats(stats);
        needsStat = false;
      }
    }
    // we need to load gradable items no matter what
    bookData.setGradableItems(forGradesOnly ? GradableItemDAO.get().loadCourseGradebookForCalculation(courseId) : GradableItemDAO
        .get().loadCourseGradebook(courseId, 0));

    // Get a list of grades
    List<GradeWithAttemptScore> studentGrades = _gradeDAO.getStudentGrades(studentId, !forGradesOnly);

    // Statistics need every student and grade, so this book is course-wide rather than
    // single-student; the student's own grades only supply their comments.
    if (needsStat)
    {
      bookData.setCourseUserInformation(getStudentList(courseId, req.getCourseMembership()));
      bookData.setAttemptStatus(_gradeDAO.getAttemptStatus(courseId, 0));
      // statistics need ALL the grades of the course
      List<GradeWithAttemptScore> grades = _gradeDAO.getAllGradesForGradeBook(courseId, 0);
      bookData.setGradeWithAttemptScore(grades);
      
      // copy comments and feedback from the student's own grades
      if (!forGradesOnly)
      {
      	// Course-wide grades are matched by user and column, and the four comment and feedback
      	// fields are copied from the student's own list.
      	for (GradeWithAttemptScore withComments : studentGrades)
        {
          GradeWithAttemptScore gradeWithout = bookData.get(withComments.getCourseUserId(),
                                                            withComments.getGradableItemId());
          // shouldn't be null but just in case
          if (gradeWithout != null)
          {
            gradeWithout.setStudentFeedbackComment(withComments.getStudentFeedbackComment());
            gradeWithout.setAttemptFeedback(withComments.getAttemptFeedback());
            gradeWithout.setAttemptFeedbackPublic(withComments.getAttemptFeedbackPublic());
            gradeWithout.setInstructorComments(withComments.getInstructorComments());
          }
        }
      }
    }
    else
    {
      // Otherwise the book holds one student, built from the id alone.
      List<CourseUserInformation> studentList = new ArrayList<CourseUserInformation>();
      studentList.add(new CourseUserInformation(studentId));
      bookData.setCourseUserInformation(studentList);
      bookData.setGradeWithAttemptScore(studentGrades);
      bookData.setAttemptStatus(_gradeDAO.getAttemptStatus(courseId, studentId));
    }

    bookData.setGradebookSettings(_gradebookSettingsDAO.getSettingsForCourse(courseId));
    bookData.setCumulativeGradingFormulas(CumulativeGradingFormulaDAO.get().loadByCourseId(courseId));

    // Categories are loaded for a full view, and for a grades-only view only under category
    // weighting.
    if (!forGradesOnly || bookData.getGradebookSettings().getWeightType() == GradebookSettings.WeightType.CATEGORY)
    {
      bookData.setGradebookTypes(_gradeTypeDAO.getGradebookTypeForCourse(courseId));
    }

    bookData.createGB1Formula();
    // Do cumulative grading
    bookData.runCumulativeGrading();

    if (needsStat)
    {
      // Runs after cumulative grading on the course-wide book and persists the stats that book
      // holds.
      computeAndCacheStats(bookData);
    }       

    // A grades-only book returns without schemas, grading periods or parent references.
    if (forGradesOnly)
    {
      return bookData;
    }

    // Get list of grading schemas
    GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(_securityCheck);
    bookData.setGradingSchemas(schemaMgr.getGradingSchemasWithSymbols(courseId, 0));

    bookData.setGradingPeriods(_gradingPeriodDAO.getGradingPeriodsByCourse(courseId));

    // Reloaded for the student, replacing the course-wide status set in the statistics path.
    bookData.setAttemptStatus(_gradeDAO.getAttemptStatus(courseId, studentId));

    bookData.addParentReferences();

    return bookData;
  }

  /**
   * record statistic by saving stats on book data and persisting the ones for
   * this course to the database
   * @param bookData
   */
  private void computeAndCacheStats(BookData bookData)
  {
    Collection<CachedItemStat> itemStats = bookData.getItemStats();

    CachedItemStatDAO statDAO = CachedItemStatDAO.get();
    // Every cached row for the course is deleted first, so the cache then holds only this run's
    // statistics.
    statDAO.deleteByCourseId(bookData.getBookId());

    for (CachedItemStat itemStat : itemStats)
    {
      statDAO.persist(itemStat);
    }
  }

  /**
   * Retrieves the grade book data for a single grade column. For a calculated
   * column the whole course book is loaded.
   * 
   * @param req
   * @return the class instance containing the grade column and its grade data.
   * @throws GradebookException
   * @throws BbSecurityException
   */
  private BookData getBookDataForItem(BookDataRequest req)
      throws GradebookException,
      BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }
    BbDatabase db = BbDatabase.getDefaultInstance();
    Id courseId = req.getCourseId();
    Id itemId = req.getItemId();
    long bookVersionNumber = req.getBookVersionNumber();
    boolean showComments = req.isShowComments();
    try
    {
      GradableItem gradebookItem = _gradableItemDAO.loadById(itemId);
      // if it is a calculated column then we have to get the other columns also to run formula on
      if (gradebookItem.isCalculated())
      {
        // A calculated column needs all columns and grades for its formula, so the whole course
        // book is built and then narrowed to this one column. getBookDataForCourse repeats the
        // entitlement check and the read-only statement.
        BookData bd = getBookDataForCourse(req);
        bd.setGradableItems(Collections.singletonList(gradebookItem));
        return bd;
      }
      BookData bookData = new BookData(courseId);
      // Unlike getBookDataForCourse, a failure here is not ignored; the catch below turns it into
      // GradebookException.
      if (!db.isSqlServer())
      {
        JdbcQueryHelper setReadOnly = new JdbcQueryHelper("SET TRANSACTION READ ONLY");
        setReadOnly.execute();
      }
      bookData.setVersion(BookVersionDAO.get().getBookVersion(courseId));

      // Student list
      List<CourseUserInformation> studentLst = getStudentList(courseId, req.getCourseMembership());
  
      // Get a list of grading schemas
      GradingSchemaManagerImpl schemaMgr = new GradingSchemaManagerImpl(_securityCheck);
      List<GradingSchema> gradingSchemaList = schemaMgr.getGradingSchemasWithSymbols(courseId, bookVersionNumber);
  
      // Get hidden student list
      List<Id> hiddenStudentIds = _memberDAO.getHiddenUserIds(courseId);
  
      // Get a list of grades
      List<GradeWithAttemptScore> gradebookLst = _gradeDAO.getGradeBookGradesForItem(itemId, showComments, bookVersionNumber);
      // categories are needed for calculation even when only one item is fetched
      List<GradebookType> gradebookTypeLst = getGradebookTypeForCourse(courseId);
  
      // Get a list of student with attempts
      Map<Id, AttemptStatus> attemptStatus = _gradeDAO.getAttemptStatus(courseId, bookVersionNumber);
  
      // Get displayable fields
      GCStudentInfoManagerImpl studentInfoMgr = new GCStudentInfoManagerImpl(_securityCheck);
      List<GradebookStudentInfoLayout> studentInfoLayout = studentInfoMgr.getStudentInfoLayouts(courseId, true, false);
  
      // Get grade book settings
      GradebookSettings gradebookSettings = getGradebookSettings(courseId);
  
      bookData.setCourseUserInformation(studentLst);
      // There should only be one GradableItem which is being passed on
      List<GradableItem> gradebookItemLst = new ArrayList<GradableItem>();
      gradebookItemLst.add(0, gradebookItem);
      bookData.setStudentInfoLayout(studentInfoLayout);
      bookData.setGradableItems(gradebookItemLst);
      bookData.setGradeWithAttemptScore(gradebookLst);
      bookData.setHiddenStudentIds(hiddenStudentIds);
      bookData.setGradingSchemas(gradingSchemaList);
      bookData.setGradebookTypes(gradebookTypeLst);
      bookData.setAttemptStatus(attemptStatus);
      bookData.setGradebookSettings(gradebookSettings);
  
      return bookData;
    }catch(Exception e){
      // Everything inside the try, including a BbSecurityException from the calculated-column
      // path, reaches the caller as GradebookException; only the check above throws
      // BbSecurityException directly.
      throw new GradebookException(e);
    }  
  }

  /**
   * Get all Gradebook_User for course or only the ones who are marked as limited graders if you are a limited grader
   * @param courseId
   * @param courseMembership
   * @return
   */
  private List<CourseUserInformation> getStudentList(Id courseId, CourseMembership courseMembership)
  {
    List<CourseUserInformation> studentLst;
    // A limited grader gets only the students linked to that membership.
    if(!LimitedGraderUtil.isLimitedGrader(courseMembership))
    {
      studentLst = _memberDAO.getStudentList(courseId);
    }
    else
    {
      studentLst = _memberDAO.getStudentListByLimitedGrader(courseMembership.getId()); 
    }
    
    return studentLst;
  }

  /**
   * Gets all the grade types for the course.
   * 
   * @param courseId
   *          The course.
   * @throws PersistenceRuntimeException
   * @throws BbSecurityException
   */
  public List<GradebookType> getGradebookTypeForCourse(Id courseId) 
      throws PersistenceRuntimeException, BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    return _gradeTypeDAO.getGradebookTypeForCourse(courseId);
  }

  /**
   * Gets the specified grade type by id
   * 
   * @param id
   *          The grade type's id
   * @return The GradeType corresponding to the id
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   * @throws BbSecurityException
   */
  public GradebookType getGradebookType(Id id) 
      throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    return _gradeTypeDAO.loadById(id);
  }

  public void removeUserDefinedGradebookType(Id id, Id courseId) 
      throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    _gradeTypeDAO.deleteUserDefinedCategory(id, courseId);
  }

  
  /**
   *  Registers a saved-item event for a persisted grade column.
   * @param gradeItem
   * @param isNewItem - to signify if the notification is because item is created
   * @param oldGradeItem - if item is modified previous item will be send
   */
  public void handlesNotification(GradableItem gradeItem, boolean isNewItem, GradableItem oldGradeItem)
  {
    // Items without a set id raise no event.
    if (gradeItem == null || gradeItem.getId() == null || !gradeItem.getId().getIsSet())
      return;
    GradeEventManager.registerGradeableItemSaved(gradeItem, isNewItem, oldGradeItem);
  }
  
  public void updateGradebookItemLayout(Id itemId, Id gradingPeriodId, int position, Id categoryId,
                                        boolean visibleInBook, boolean visibleInAllGradingPeriods)
      throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    _gradableItemDAO.updateLayout(itemId, gradingPeriodId, position, categoryId, visibleInBook, visibleInAllGradingPeriods);
  }

  public Map <String, Object> importGradebook (CsvGradebookData gradebookData, List <CsvGradableItem> gradableItems,
                                              Id courseId,
                                              Set<SimpleGradeInfo> gradeChangeSet)
      throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    // Each list ends with a comma, for example "Quiz 1,Quiz 2,"; an empty string means none.
    String newItem = "", titleMod = "", errorItem = "";
    int gradeupdate = 0;
    GradableItemManagerImpl itemMgr = new GradableItemManagerImpl(_securityCheck);
    GradeManager gradeMgr = new GradeManagerImpl(_securityCheck);
    AttemptManager attemptMgr = new AttemptManagerImpl(_securityCheck);
    for (CsvGradableItem gradableItem : gradableItems)
    {
      // Rows without an id are skipped. An UNSET_ID row creates a new column; a row with another
      // id is processed only when it carries its GradableItem.
      if (gradableItem.getId() == null)
      {
        continue;
      }
      if (gradableItem.getId().equals(Id.UNSET_ID) || gradableItem.getItem() != null)
      {
        // if the item hasn't been created yet, create it
        GradableItem t = gradableItem.getItem();
        try
        {
          if (gradableItem.getId().equals(Id.UNSET_ID))
          {
            // New columns start at 0 points, scorable, visible, not calculated, with no category
            // or due date, and use the import's text grading schema.
            t = new GradableItem();
            
            t.setTitle(gradableItem.getTitle());
            t.setCourseId(courseId);
            t.setDateAdded(Calendar.getInstance());
            t.setDueDate(null);
            t.setPoints((double) 0);
            t.setScorable(true);
            t.setVisibleToStudents(true);
            t.setCalculatedInd(GradableItem.CalculationType.NON_CALCULATED);
            t.setCategoryId(null);
            t.setGradingSchema(gradebookData.getTextGradingSchema());
            t.setGradingSchemaId(gradebookData.getTextGradingSchema().getId());
            t.setHideAttempt(false);
            t.setId(Id.UNSET_ID);
            itemMgr.persistGradebookItem(t);
            newItem += gradableItem.getTitle() + ",";
          }
          // alter the title of the column
          if (gradableItem.isTitleModified())
          {
            // For a column created just above, this persists it a second time with its display
            // title.
            t.setDisplayTitle(gradableItem.getTitle());
            itemMgr.persistGradebookItem(t);
            titleMod += gradableItem.getTitle() + ",";
          }
          // Any exception for a column adds its title to errorItem and skips that column's
          // remaining grades; the loop goes on with the next column.
          gradeupdate += importItemGrades (gradeChangeSet, gradeMgr, attemptMgr, gradableItem, t);
        }
        catch (Exception e)
        {
          errorItem += gradableItem.getTitle() + ",";
          LogServiceFactory.getInstance().logError("Error occured while processing upload ", e);
        }
      }
    }
    // newItem, titleMod and errorItem hold comma-terminated titles; gradeupdate holds the Integer
    // count of grade rows handled.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("newItem", newItem);
    map.put("titleMod", titleMod);
    map.put("gradeupdate", gradeupdate);
    map.put("errorItem", errorItem);
    return map;
  }

  private int importItemGrades(Set<SimpleGradeInfo> gradeChangeSet, GradeManager gradeMgr, AttemptManager attemptMgr,
                               CsvGradableItem csvItem,
                               GradableItem item)
      throws BbSecurityException
  {
    int gradeUpdated = 0;
    for (CsvGrade grade : csvItem.getGrades())
    {
      // Rows with neither a score nor text are skipped and not counted.
      if (grade.getAttemptScore() != null || grade.getTextInput() != null)
      {
        double score = 0;
        GradingSchema gradingSchema = item.getGradingSchema();
        // The score is the numeric score when given. Otherwise, on a text-scale column, the text
        // is parsed as a number, falling back to 0. Example: "85" gives 85.0 and "A" gives 0. With
        // neither, the score stays 0.
        if (grade.getAttemptScore() != null)
        {
          score = grade.getAttemptScore();
        }
        else if (gradingSchema != null &&
                 BaseGradingSchema.Type.TEXT.equals(gradingSchema.getScaleType()))
        {
          try
          {
            score = Double.parseDouble(grade.getTextInput());
          }
          catch (NumberFormatException e)
          {
            // they purposely used a text scale
            score = 0;
          }
        }
        
        Id gradeDetailId = null;
        // A blank grade on a student with attempts follows the column's null rule: NEEDS_GRADING
        // clears with false, DELETE clears with true, and any other rule except OVERRIDE skips the
        // row uncounted. Under OVERRIDE the row goes on to the branches below.
        if (grade.isNullWithAttempts() && 
            !CsvGradableItem.NullHandlingRule.OVERRIDE.equals(csvItem.getNullHandlingRule()))
        {
          switch (csvItem.getNullHandlingRule())
          {
            case NEEDS_GRADING:
              gradeMgr.clearAll(false, grade.getCourseUserId(), item.getId());
              break;
            case DELETE:
              gradeMgr.clearAll(true, grade.getCourseUserId(), item.getId());      
              break;
            default:
              continue;
          }
        }
        else if (!grade.isDoOverride())
        {
          // A non-override row updates the attempt; gradeDetailId stays null, so the row is not
          // added to gradeChangeSet.
          attemptMgr.updateAttemptGrade(grade.getCourseUserId(), item.getId(), grade.getAttemptId(), score,
                                        grade.getTextInput(), FormattedText.toFormattedText(grade.getInstructorComments()),
                                        FormattedText.toFormattedText(grade.getStudentFeedbackComment()));
        }
        else
        {
          // The overload is chosen by which comments are present. When only one is, the boolean
          // says which: false for instructor comments, true for student feedback.
          if (grade.getInstructorComments() != null &&
              grade.getStudentFeedbackComment() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                                                    grade.getTextInput(), FormattedText.toFormattedText(grade.getInstructorComments()),
                                                    FormattedText.toFormattedText(grade.getStudentFeedbackComment()));
          }
          else if (grade.getInstructorComments() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                                                    grade.getTextInput(), FormattedText.toFormattedText(grade.getInstructorComments()), false);

          }
          else if (grade.getStudentFeedbackComment() != null)
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                                                    grade.getTextInput(), FormattedText.toFormattedText(grade.getStudentFeedbackComment()),
                                                    true);
          }
          else
          {
            gradeDetailId = gradeMgr.updateOverride(grade.getCourseUserId(), item.getId(), score,
                                                    grade.getTextInput());
          }
        }
        // Counts every handled row, clears and attempt updates included.
        gradeUpdated++;
        // Only the override branches yield a gradeDetailId, so only they reach gradeChangeSet; a
        // null set is skipped.
        if (gradeDetailId != null && grade.getCourseUserId() != null && item.getId() != null)
        {
          SimpleGradeInfo gradeInfo = new SimpleGradeInfo(item.getId(), gradeDetailId, grade.getCourseUserId());
          if (gradeChangeSet != null)
            gradeChangeSet.add(gradeInfo);
        }
      }
    }
    return gradeUpdated;
  }
  

  public void persist(GradebookType category) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    GradebookTypeDAO.get().persist(category);
  }

  public GradebookSettings getGradebookSettings(Id courseId) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }

    return _gradebookSettingsDAO.getSettingsForCourse(courseId);
  }

  public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }
    
    _gradebookSettingsDAO.updateNumFrozenColumnsSetting(courseId, numFrozenColumns);
  }
  
  public List<GroupView> getGroups(Id courseId, boolean includeMemberships)
  {
    if (includeMemberships)
    {
      return _groupDAO.getGroupsByCourseWithMembers(courseId);
    }
    else
    {
      return _groupDAO.getGroupsByCourse(courseId);
    }
  }

  /**
   *  this method gives details about the users who can view the report,
   * @param courseId
   * @param isOrg
   * @return
   * map containing Primary Instructor Name,
   *                List of users in different instructor Roles,
   *                List of groups. 
   * @throws BbSecurityException
   */
  public Map<String, Object> getInfoForReport(Id courseId, boolean isOrg) throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }  
       Map<String, Object> map = new HashMap<String, Object>();
      //get the primary instructor name from DB
      map.put("insName", _memberDAO.getInsName());
      //List of the users in teaching roles in the course
      List <CourseUserInformation> lst = _memberDAO.getTeachingRoleList(courseId);
      //map to hold the Teaching Instructor Names mapped on Teaching Instructor Roles
      HashMap<String,  List <CourseUserInformation>>  teachingCourseRoles = new HashMap<String,  List <CourseUserInformation>>();
      // Initialize the list of teaching roles with list of instructors
      for (CourseUserInformation user : lst)
      {
        String roleName;
        // isOrg selects the organization role name instead of the course role name as the grouping
        // key.
        if(isOrg)
        {
          roleName = user.getOrgRoleName();
        }
        else
        {
          roleName = user.getCourseRoleName();
        }
        // Users with an empty role name are left out of the map.
        if (StringUtil.notEmpty(roleName))
        {
          if (!teachingCourseRoles.containsKey(roleName))
          {
            List <CourseUserInformation> users = new ArrayList<CourseUserInformation>();
            users.add(user);
            teachingCourseRoles.put(roleName, users);
          }
          else
          { 
            teachingCourseRoles.get(roleName).add(user);
          }
        }
      }
      map.put("usersByTeachingRoleName", teachingCourseRoles);
      //List of the groups present in this Course. 
      List <Group> groupList = GroupDAO.get().loadByCourseId(courseId, false);
      // groupList is absent from the map when the course has no groups.
      if(groupList != null && groupList.size()!=0)
      {
        map.put("groupList", groupList);
      }
    return map;
  }

  public void handleGradeAttemptNotification(Id gradeItemId, Id attemptId, Id courseUserId, boolean autoGrade)
  {
    AttemptDetail attempt = null;
    // If the attempt id is unset or the attempt cannot be loaded, the notification falls back to
    // the grade detail, and nothing is sent when there is none.
    if (attemptId != null && attemptId.getIsSet())
    {
      try
      {
        attempt = AttemptDAO.get().loadById(attemptId);
      }
      catch (PersistenceException pe)
      {
        LogServiceFactory.getInstance().log("Error finding attempt with id:  " + attemptId.toExternalString() + ". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
      }
    }
    if (attempt != null)
    {
        handleGradeAttemptNotification(gradeItemId, attempt, courseUserId, autoGrade);
    } 
    else
    {
      GradeDetail grade = _gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      if (grade != null)
        handleGradeDetailNotification (gradeItemId, grade, courseUserId);
    }
  }
  
  public void handleGradeAttemptNotification(Id gradeItemId, AttemptDetail attempt, Id courseUserId, boolean autoGrade)
  {
    try
    {
      GradeDetail grade = _gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      GradableItem gradableItem = _gradableItemDAO.loadById(gradeItemId);      
      // A column that cannot be loaded raises no event even when an attempt is present.
      if (gradableItem != null && attempt != null)
      {
        CourseMembership courseUser = null;
        // courseUser stays null for an unset id and is passed on as null.
        if (courseUserId != null  && courseUserId.getIsSet())
        {
          courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        }
        GradeEventManager.registerGradeAttemptChanged(gradableItem, attempt, courseUser, grade, autoGrade);
      }
      else if (attempt == null)
      {
        if (grade != null)
          handleGradeDetailNotification (gradeItemId, grade, courseUserId);   
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Attempt notification for grade column id:  " + gradeItemId.toExternalString() + ", and course user: " + courseUserId.toExternalString() + ", and attempt id: " + attempt.getId().toExternalString() + ". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
    }
  }

  public void handleClearAttemptNotification(Id gradeItemId, Id attemptId, Id courseUserId)
  {
    try
    {
      GradeDetail grade = _gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
      GradableItem gradableItem = _gradableItemDAO.loadById(gradeItemId);      
      if (gradableItem != null && Id.isValid(attemptId))
      {
        CourseMembership courseUser = null;
        boolean hasAttemptsRemaining = false;
        if (courseUserId != null  && courseUserId.getIsSet())
        {
          courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        }
        try
        {
          // A failure listing attempts counts as none remaining.
          List <AttemptDetail> attemptsRemaining = _attemptDAO.getAttemptsOrderedByDate(grade.getId());
          hasAttemptsRemaining = (attemptsRemaining != null && attemptsRemaining.size() > 0); 
        }
        catch (PersistenceRuntimeException pre)
        {
          hasAttemptsRemaining = false;
        }
        GradeEventManager.registerAttemptCleared(gradableItem, attemptId, courseUser, hasAttemptsRemaining);
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Attempt notification for grade column id:  " + gradeItemId.toExternalString() + ", and course user: " + courseUserId.toExternalString() + ", and attempt id: " + attemptId.toExternalString() + ". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
    }
  }

  
  public void handleGradeDetailNotification(Id gradeItemId, Id gradeDetailId, Id courseUserId)
  {
    try
    {
      GradeDetail gradeDetail = _gradeDetailDAO.loadById(gradeDetailId);
      handleGradeDetailNotification (gradeItemId, gradeDetail, courseUserId);      
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Detailed notification for grade column id:  " + gradeItemId.toExternalString() + ", and course user: " + courseUserId.toExternalString() +  ", and grade detail id: " + gradeDetailId.toExternalString() +". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
    }
    
  }

  public void handleGradeDetailNotification(Id gradeItemId, GradeDetail gradeDetail, Id courseUserId)
  {
    try
    {
      GradableItem gradableItem = _gradableItemDAO.loadById(gradeItemId);
      // Columns hidden from students raise no grade event.
      if (gradableItem != null && gradableItem.isVisibleToStudents())
      {
        CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        GradeEventManager.registerGradeDetailChanged(gradableItem, gradeDetail, courseUser);
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Grade Detailed notification for grade column id:  " + gradeItemId.toExternalString() + ", and course user: " + courseUserId.toExternalString() +  ", and grade detail id: " + gradeDetail.getId().toExternalString() +". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
    }
  }

  public void handleGradeItemDeleteNotification(GradableItem gradeItem)
  {
    GradeEventManager.registerGradeColumnRemoved(gradeItem);
  }

  public void handleClearAttemptGradeNotification(Id gradeItemId, Id attemptDetailId, Id courseUserId)
  {
    try
    {
      GradableItem gradableItem = _gradableItemDAO.loadById(gradeItemId);
      // The event is sent only when both ids are valid.
      if (gradableItem != null && Id.isValid(attemptDetailId) && Id.isValid(courseUserId))
      {
        CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(courseUserId);
        GradeDetail grade = _gradeDetailDAO.getGradeDetail(gradeItemId, courseUserId);
        GradeEventManager.registerGradeAttemptCleared(gradableItem, attemptDetailId, grade.getId(), courseUser);       
      }
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().log("Error handling Clear Attempt Grade notification for grade column id:  " + gradeItemId.toExternalString() + ", and course user: " + courseUserId.toExternalString() +  ", and attempt id: " + attemptDetailId.toExternalString() +". Exception: " + pe.getMessage(), LogService.Verbosity.ERROR);
    }    
  }
}
