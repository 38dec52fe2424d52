/*
 * Manages a course's gradebook items: it saves, deletes and loads them, keeps cumulative formulas
 * and attendance exclusions in step, and builds a sorted display list. When _securityCheck is
 * true, many public methods first require the "course.gradebook.MODIFY" entitlement, or
 * "course.gradebook.VIEW" for the assessment lookup, and throw BbSecurityException without one.
 * Others never check, among them createGradableItem, setLimitedAttendance, the ownership transfers
 * and getGradableItemsForDisplay. All reads and writes go through DAOs, some held in fields and
 * some fetched through their static get() on each call. The display list is cached in the current
 * request Context, keyed by course, so repeated calls within one context reuse a single list.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.AssignmentAttemptManager;
import blackboard.platform.coursecontent.AssignmentAttemptManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradableItemForDisplay;
import blackboard.platform.gradebook2.GradableItemManager;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.ExceptionUtil;
import blackboard.util.GradeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GradableItemManagerImpl implements GradableItemManager {
   private GradableItemDAO _gradableItemDAO;
   private GradebookStudentInfoLayoutDAO _gradebookStudentInfoLayoutDAO;
   private GradebookSettingsDAO _gradebookSettingsDAO;
   private CumulativeGradingFormulaDAO _cumulativeGradingFormulaDAO;
   private GradeDetailDAO _gradeDetailDAO;
   private AttemptDAO _attemptDAO;
   private LogService _logger;
   /**
    * When false, every entitlement check in this class is skipped and the DAO call runs directly.
    */
   protected boolean _securityCheck;
   /**
    * Prefix of the Context attribute name; the course's external id string is appended, so each
    * course gets its own cached display list.
    */
   private static final String CACHED_GRADABLE_ITEMS_FOR_DISPLAY_KEY = "CACHED_GRADABLE_ITEMS_FOR_DISPLAY_KEY";

   /**
    * Package-private, so instances are built inside this package; the flag passed here fixes
    * whether entitlement checks run for the life of the instance.
    */
   GradableItemManagerImpl(boolean securityCheck) {
      this._gradableItemDAO = GradableItemDAO.get();
      this._gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();
      this._gradebookSettingsDAO = new GradebookSettingsDAO();
      this._cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();
      this._gradeDetailDAO = GradeDetailDAO.get();
      this._attemptDAO = AttemptDAO.get();
      this._logger = LogServiceFactory.getInstance();
      this._securityCheck = securityCheck;
   }

   /**
    * Saves the item through the one-argument overload, then, if primarySchemaChanged is true,
    * re-derives numeric scores from stored text grades using the item's current grading schema and
    * its points as the maximum. Each grade's manual grade and each of its attempts is translated
    * and persisted one by one. A failure is logged and skipped, so one bad value does not stop the
    * rest. Nothing is rolled back, so scores already written stay updated.
    */
   public void persistGradebookItem(GradableItem g, boolean primarySchemaChanged) throws BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         this.persistGradebookItem(g);
         if (primarySchemaChanged) {
            double maxPossible = g.getPoints();

            GradingSchema gs;
            try {
               // The symbols are loaded separately and attached to the schema before getScore is
               // called on it below.
               gs = GradingSchemaDAO.get().loadById(g.getGradingSchemaId());
               gs.setSymbols(GradingSchemeSymbolDAO.get().getSymbolsForSchema(gs.getId()));
            } catch (KeyNotFoundException e) {
               // At this point the item itself has already been persisted; only the score
               // translation is abandoned, and the caller gets an unchecked exception.
               throw new PersistenceRuntimeException(e);
            }

            Id gId = g.getId();
            // Attempts are fetched once for the whole item and grouped by grade id, so each grade
            // below needs a map lookup rather than its own query.
            Map<Id, List<AttemptDetail>> attemptsByGrade = this._attemptDAO.getAttemptsByGradeForItem(gId);
            List<GradeDetail> gradeDetails = this._gradeDetailDAO.getGradeDetails(gId);
            Iterator<GradeDetail> gradeIter = gradeDetails.iterator();

            // The outer loop runs only once: the inner loop drains every grade, then the return
            // ends the method.
            while(true) {
               while(gradeIter.hasNext()) {
                  GradeDetail gd = gradeIter.next();
                  String grade = gd.getManualGrade();
                  StringBuilder sb;
                  // Null, empty and "-" manual grades are not translated, but the attempt handling
                  // further down still runs for that grade.
                  if (grade != null && !"".equals(grade) && !"-".equals(grade)) {
                     try {
                        Double d = gs.getScore(gd.getManualGrade(), maxPossible);
                        // A null score leaves the grade detail unchanged and unsaved.
                        if (d != null) {
                           gd.setManualScore(d);
                           this._gradeDetailDAO.persist(gd);
                        }
                     } catch (Throwable t) {
                        sb = new StringBuilder();
                        sb.append("Error translating grade when primary schema changed from TEXT: item='");
                        sb.append(g.getId().getExternalString());
                        sb.append(" (");
                        sb.append(g.getTitle());
                        sb.append(")', schema='");
                        sb.append(gs.getId().getExternalString());
                        sb.append(" (");
                        sb.append(gs.getTitle());
                        sb.append(")', grade='");
                        sb.append(gd.getId().getExternalString());
                        sb.append("' (");
                        sb.append(gd.getManualGrade());
                        sb.append(")'");
                        this._logger.logError(sb.toString(), t);
                        ExceptionUtil.checkForThreadDeath(t);
                     }
                  }

                  // A grade with no entry in the map, or an empty list, has no attempts to update.
                  List<AttemptDetail> attempts = attemptsByGrade.get(gd.getId());
                  if (attempts != null && attempts.size() > 0) {
                     Iterator<AttemptDetail> ai = attempts.iterator();

                     while(ai.hasNext()) {
                        AttemptDetail ad = ai.next();

                        try {
                           Double d = gs.getScore(ad.getGrade(), maxPossible);
                           // As with manual grades, an attempt is saved only when the schema
                           // yields a score.
                           if (d != null) {
                              ad.setScore(d);
                              this._attemptDAO.persistAttemptGrade(ad, false, false, false, null);
                           }
                        } catch (Throwable t) {
                           sb = new StringBuilder();
                           sb.append("Error translating grade when primary schema changed from TEXT: item='");
                           sb.append(g.getId().getExternalString());
                           sb.append(" (");
                           sb.append(g.getTitle());
                           sb.append(")', schema='");
                           sb.append(gs.getId().getExternalString());
                           sb.append(" (");
                           sb.append(gs.getTitle());
                           sb.append(")', attempt='");
                           sb.append(ad.getId().getExternalString());
                           sb.append("' (");
                           sb.append(ad.getGrade());
                           sb.append(")'");
                           this._logger.logError(sb.toString(), t);
                           ExceptionUtil.checkForThreadDeath(t);
                        }
                     }
                  }
               }

               return;
            }
         }

      }
   }

   /**
    * A new item, whose id is null or UNSET_ID, is placed after the course's highest position: if
    * the current maximum is 7, it gets position 8. An existing item that is not scorable loses any
    * formula aliases stored for it. Every save then clears the cached item statistics of the whole
    * course, then updates the grade version on an aggregation model change, then persists the
    * item, in that order.
    */
   public void persistGradebookItem(GradableItem g) throws BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         if (null != g.getId() && !g.getId().equals(Id.UNSET_ID)) {
            if (!g.isScorable()) {
               CumulativeGradingFormulaDAO.get().deleteAliasesForItem(g.getId());
            }
         } else {
            int order = this._gradableItemDAO.getMaxPosition(g.getCourseId()) + 1;
            g.setPosition(order);
         }

         CachedItemStatDAO.get().deleteByCourseId(g.getCourseId());
         this._gradableItemDAO.updateGradeVersionOnAggregationModelChange(g);
         this._gradableItemDAO.persist(g);
      }
   }

   /**
    * Before the item row goes, the files of every attempt on every outcome for this definition id
    * are removed. A failure on one attempt is logged and the loop moves on. A missing key is
    * ignored and any other PersistenceException from the lookup is logged. In each of these cases
    * deleteById still runs, so the item is deleted even when some files remain.
    */
   public void deleteGradebookItem(Id id) throws PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }
      try {
         List<Outcome> outcomes = OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionId(id);
         AssignmentAttemptManager attemptMgr = AssignmentAttemptManagerFactory.getInstance();
         for (Outcome outcome : outcomes) {
            for (Attempt attempt : outcome.getAttempts()) {
               try {
                  attemptMgr.removeAttemptFiles(attempt.getId(), outcome.getOutcomeDefinition().getCourseId());
               } catch (Exception e) {
                  LogServiceFactory.getInstance().logError("Some attempt file(s) cannot be removed", e);
               }
            }
         }
      } catch (KeyNotFoundException e) {
         //do nothing
      } catch (PersistenceException e) {
         LogServiceFactory.getInstance().logError("Encounter exception when try to find the attempt files to be removed.", e);
      }
      this._gradableItemDAO.deleteById(id);
   }

   /**
    * True only when the item has no grade records at all; no entitlement check is made.
    */
   public boolean isEmptyItem(Id gradableItemId) throws PersistenceRuntimeException {
      return GradeDAO.get().getCountOfGradeRecords(gradableItemId) == 0;
   }

   /**
    * This read requires MODIFY, not VIEW, when checks are on.
    */
   public GradableItem getGradebookItem(Id gradeableItemId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         return this._gradableItemDAO.loadById(gradeableItemId);
      }
   }

   public GradableItem getGradebookItemByContentId(Id contentId) throws PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         return this._gradableItemDAO.loadByContentId(contentId);
      }
   }

   public GradableItem getGradebookItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException, BbSecurityException {
      // Unlike the other getters here, this lookup needs only the VIEW entitlement.
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.VIEW")) {
         throw new BbSecurityException();
      } else {
         return this._gradableItemDAO.getGradableItemByAssessmentId(assessmentId);
      }
   }

   public List<GradableItem> getGradebookItems(Id courseId) throws PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         return this._gradableItemDAO.loadCourseGradebook(courseId, 0L);
      }
   }

   public List<GradableItem> getGradebookItemsByGradingPeriod(Id gradingPeriodId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }else{
         return this._gradableItemDAO.getGrdableItemByGradingPeriod(gradingPeriodId, bookVersionNumber);
      }
   }


   public void updatePublicItemId(Id courseId, Id publicItemId) throws BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         this._gradebookSettingsDAO.updatePublicItemId(courseId, publicItemId);
      }
   }

   public CumulativeGradingFormula getCumulativeFormulaForItem(Id itemId) throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         return this._cumulativeGradingFormulaDAO.loadByItemId(itemId);
      }
   }

   /**
    * The item is persisted first, so that a new item has an id before its formula is looked up. If
    * a formula exists, its JSON text and aliases are replaced and saved. If the DAO returns null
    * or throws KeyNotFoundException, both go to the catch, where a new formula is created for the
    * item. Persisting an existing non-scorable item deletes its aliases before aliasMap is written
    * back.
    */
   public void createCumulativeFormulaItem(GradableItem item, String formula, Map<String, Id> aliasMap) throws PersistenceRuntimeException, BbSecurityException {
      if (this._securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      } else {
         persistGradebookItem(item);
         try {
            CumulativeGradingFormula existingFormula = this._cumulativeGradingFormulaDAO.loadByItemId(item.getId());
            if (existingFormula == null) {
               throw new KeyNotFoundException("" + item.getId());
            } else {
               existingFormula.setJsonFormula(formula);
               existingFormula.setAliases(aliasMap);
               this._cumulativeGradingFormulaDAO.persist(existingFormula);
            }
         } catch (KeyNotFoundException ke) {
            CumulativeGradingFormula cFormula = new CumulativeGradingFormula();
            cFormula.setItemId(item.getId());
            cFormula.setJsonFormula(formula);
            cFormula.setAliases(aliasMap);
            this._cumulativeGradingFormulaDAO.persist(cFormula);
         }
      }
   }

   /**
    * Builds and saves a new item that students can see, placed after the course's highest position
    * and dated now, with no entitlement check. It writes straight to the DAO, bypassing
    * persistGradebookItem, so the course's cached item statistics are not cleared. Only the first
    * schema matching schemaTitle is used, and if none matches the schema id is left unset. The
    * category is the first one titled categoryTitle; if none exists, a new one is created and
    * persisted so that its id can be assigned.
    */
   public GradableItem createGradableItem(String title, Id courseId, double points, String linkId, String scoreProviderHandle, String categoryTitle, String schemaTitle, boolean isLimitedAttendance) {
      GradableItem gradableItem = new GradableItem();
      gradableItem.setLinkId(linkId);
      gradableItem.setCourseId(courseId);
      gradableItem.setVisibleToStudents(true);
      gradableItem.setScoreProviderHandle(scoreProviderHandle);
      gradableItem.setTitle(title);
      gradableItem.setPoints(points);
      gradableItem.setLimitedAttendance(isLimitedAttendance);
      gradableItem.setPosition(this._gradableItemDAO.getMaxPosition(courseId) + 1);
      List<GradingSchema> schemas = GradingSchemaDAO.get().loadByCourseIdAndTitle(courseId, schemaTitle, true);
      if (schemas != null && schemas.size() > 0) {
         gradableItem.setGradingSchemaId(schemas.get(0).getId());
      }
      GradebookType category = null;
      List<GradebookType> types = GradebookTypeDAO.get().getGradebookTypeByCourseAndTitle(courseId, categoryTitle);
      if (types != null && types.size() > 0) {
         category = types.get(0);

      }
      if (null == category) {
         category = new GradebookType();
         category.setTitle(categoryTitle);
         category.setCourseId(courseId);
         GradebookTypeDAO.get().persist(category);
      }
      gradableItem.setCategoryId(category.getId());
      gradableItem.setDateAdded(Calendar.getInstance());
      this._gradableItemDAO.persist(gradableItem);
      return gradableItem;
   }

   /**
    * Exclusions are synced only when syncExclusion is true and the DAO reports that the stored
    * flag actually changed. Turning limited attendance on excludes every empty grade of the item,
    * since the null group selects all users. Turning it off sets excluded_ind to 'N' on every
    * grade of the item, including grades excluded for other reasons.
    */
   @Override
   public void setLimitedAttendance(Id gradableItemId, boolean limitedAttendance, boolean syncExclusion) {
      final boolean valueChanged = GradableItemDAO.get().setLimitedAttendance(gradableItemId, limitedAttendance);
      if (valueChanged && syncExclusion) {
         if (limitedAttendance) {
            GradeAttendanceDAO.get().excludeNullGrades(gradableItemId);
         } else {
            GradeAttendanceDAO.get().clearAllExclusion(gradableItemId);
         }
      }
   }

   public void transferOwnershipToGradeCenter(final Id gradableItemId) {
      GradableItemDAO.get().clearExternalReferences(gradableItemId);
   }

   public void transferOwnershipToGradeCenter(final Id courseId, final String linkrefid) {
      GradableItemDAO.get().clearExternalReferences(courseId, linkrefid);
   }

   /**
    * Returns only the items whose score provider reports invalid content, after trying to transfer
    * each one to the Grade Center. Items with no provider, or whose content is valid, are removed
    * through the iterator, so the DAO's list is changed in place. An item whose transfer throws is
    * logged but stays in the returned list.
    */
   public List<GradableItem> transferOwnershipIfUnlinked(final Id courseId) {
      List<GradableItem> items = GradableItemDAO.get().getGradableItemsWithScoreProvider(courseId);
      Iterator<GradableItem> it = items.iterator();
      while (it.hasNext()) {
         GradableItem item = it.next();

         ScoreProvider scoreProvider = item.getScoreProvider();
         Boolean isValid = null == scoreProvider ? null : scoreProvider.isValidContent(item);
         // Boolean.FALSE.equals handles a null result from the null-provider case without
         // unboxing.
         if (Boolean.FALSE.equals(isValid)) {
            try {
               transferOwnershipToGradeCenter(item.getId());
            } catch (Exception e) {
               LogServiceFactory.getInstance().logError("Could not transfer ownership for " + item.getId().toExternalString(), e);
            }
         } else if (null == isValid) {
            it.remove();
         } else {
            it.remove();
         }
      }
      return items;
   }

   /**
    * The first call in a context builds the list and stores it; later calls with the same course
    * return that same list object, so changes a caller makes to it are seen by later callers. If
    * the gradebook fails to load, an empty list is cached, and no new attempt is made within that
    * context.
    */
   public List<GradableItemForDisplay> getGradableItemsForDisplay(final Id courseId) {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      String contextKey = CACHED_GRADABLE_ITEMS_FOR_DISPLAY_KEY+ courseId.toExternalString();
      List<GradableItemForDisplay> odList = (List<GradableItemForDisplay>) ctx.getAttribute(contextKey);
      if (odList != null) {
         return odList;
      }
      BookData bookData = null;
      try {
         BookDataRequest bdr = new BookDataRequest(courseId);
         // Asks for column data only, since the view needs only item properties and no grades.
         bdr.setForColumnsOnly(true);
         bookData = GradebookManagerFactory.getInstance().getBookData(bdr);
      } catch (GradebookException e) {
         LogServiceFactory.getInstance().logError("Failed to load gradebook", e);

      } catch (BbSecurityException e) {
         LogServiceFactory.getInstance().logError("Failed to load gradebook", e);
      }

      GradeFormat gf = GradeFormat.getInstance();
      odList = new ArrayList<GradableItemForDisplay>();
      if (bookData != null) {
         List<GradableItem> columns = bookData.getGradableItems();
         BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("gradebook");
         // One map is shared by all columns in the loop and passed to getExtendedTitle for each of
         // them.
         HashMap<Id, String> typeTitles = new HashMap<Id, String>();
         for (GradableItem column : columns) {
            GradableItemForDisplay view = new GradableItemForDisplay();
            view.setId(column.getId().toExternalString());
            view.setTitle(column.getExtendedTitle(gf, bundle, typeTitles));
            view.setCalculated(column.isCalculated());
            view.setPointsPossible(column.getPoints());
            view.setDueDate(column.getDueDate());
            view.setScoreProviderHandle(column.getScoreProviderHandle());
            odList.add(view);
         }
         // Orders the views by the value returned from getTitle, the extended title set above.
         GenericFieldComparator<GradableItemForDisplay> compName = new GenericFieldComparator<GradableItemForDisplay>(true, "getTitle", GradableItemForDisplay.class);
         Collections.sort(odList, compName);
      }
      ctx.setAttribute(contextKey, odList);
      return odList;
   }

   /**
    * itemId is matched against the student-info layout columns first. If it names one, that column
    * is hidden in the layout of the course whose key is coursePk1. Otherwise it is taken as a
    * gradable item key and that item is hidden in the book. A PersistenceException is rethrown
    * unchecked.
    */
   public void hideItem(long coursePk1, String itemId) throws BbSecurityException {
      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }
      try {
         if (null != GradebookStudentInfoLayout.columnIdToAttributeName(itemId)) {
            _gradebookStudentInfoLayoutDAO.updateVisible(Id.generateId(Course.DATA_TYPE, "" + coursePk1), false, itemId);
         } else {
            _gradableItemDAO.updateVisibleInBook(Id.generateId(GradableItem.DATA_TYPE, itemId), false);
         }
      } catch (PersistenceException e) {
         throw new PersistenceRuntimeException(e);
      }      
   }
}
