/*
 * Holds one course's gradebook as plain lists filled by setters: items, users, grades, schemas,
 * categories, grading periods and formulas. Lookups by id go through maps derived lazily from
 * those lists. addParentReferences links each grade to its item and each item to its schema, and
 * getItemStats relies on it and on getGradesByItemId to compute a per-item mean and median over
 * available users. runCumulativeGrading passes this book to ItemGrading as its data source for
 * every formula and user, and records items whose evaluation hits a cycle. trimUnchangedGrades
 * narrows the grade list to grades changed since a given version and drops the grade maps so they
 * rebuild on next use.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.gradebook2.cumulative.BookDataForCumulativeGrading;
import blackboard.platform.gradebook2.cumulative.CyclicDependencyException;
import blackboard.platform.gradebook2.cumulative.ItemGrading;
import blackboard.platform.gradebook2.cumulative.OldGB1WeightedTotalTranslator;
import blackboard.platform.gradebook2.cumulative.Result;
import blackboard.platform.gradebook2.impl.CachedItemStat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Per-course gradebook snapshot used for display, statistics and cumulative grading. The lookup
 * maps below are built lazily from the lists and cached; only setGradeWithAttemptScore and
 * trimUnchangedGrades clear any of them, so replacing items, users or stats after a lookup leaves
 * stale maps.
 */
public class BookData implements BookDataForCumulativeGrading
    {
    /**
     * Course id; toString prints it as the course id, and addResult stamps it on every grade it
     * creates.
     */
    private Id _bookId;
    /**
     * Version read with the grades; isConsistent compares each schema, item and stored grade
     * version against it.
     */
    private long _version;
    /**
     * Stays true until trimUnchangedGrades removes grades; when false, runCumulativeGrading takes
     * its students from the grade list instead of _courseUserInformation.
     */
    private boolean _containsAllGrades = true;

    private List<GradableItem> _gradableItems;
    private List<CourseUserInformation> _courseUserInformation;
    private List<Id> _hiddenStudentIds;
    private List<GradeWithAttemptScore> _gradeWithAttemptScore;
    private List<GradingSchema> _gradingSchemas;    
    private List<GradebookType> _gradebookTypeLst;
    private List<CumulativeGradingFormula> _formulas;
    /**
     * Keyed by grade id; computeStats leaves out any grade that has an entry here, so it must be
     * set before stats are computed.
     */
    private Map<Id, AttemptStatus> _attemptStatus = null;
    private List<GradebookStudentInfoLayout> _studentInfoLayout;
    private List<GradingPeriod> _gradingPeriods;
    private GradebookSettings _gradebookSettings;
    private GridColorScheme _gridColorScheme;
    private List<GradebookCustomView> _customViews;
    private List<Id> _customViewIds;
    private Map<Id, List<GroupMembershipView>> _groupMemberships = null;
    /**
     * Set by orderItemByPosition so the period offsets are added to item positions only once.
     */
    private boolean _itemsOrdered = false;
    
    //
    // Derived data, cached
    //
    private Map<Id, List<GradeWithAttemptScore>> _gradesByItemId;
    /**
     * User lookup by id, built on the first call to getCourseUserInformation(Id).
     */
    private Map<Id, CourseUserInformation> _courseUserInformationMap;
    /**
     * Student id to (item id to grade), built by getScoreByStudentAndItemMap and updated in place
     * by addResult.
     */
    private Map<Id, Map<Id, GradeWithAttemptScore>> _scoreByStudentAndItemMap;
    private Map<Id, List<Id>> _itemIdsByCategoryIdMap;
    private Map<Id, GradableItem> _itemsByIdMap;
    /**
     * Either set from outside or computed once by getItemStats(); _itemStatsMap indexes it by item
     * id on the first getItemStats(Id).
     */
    private Collection<CachedItemStat> _itemStats;
    private Map<Id, CachedItemStat> _itemStatsMap;
    

    // This set is not empty if there are circular dependencies in given book.
    private Set<Id> _corruptedCumulativeItems;
    
    /**
     * Guards the one-time computation of _lastUserModificationDate and _allUsersHash in
     * initUserHashAndLastActivityDate.
     */
    private boolean _userTSandHashInitialized = false;
    private Date _lastUserModificationDate;
    private long _allUsersHash;
    
    /**
     * Only the id is set; each list stays null until its setter runs, so lists must be set before
     * the methods that walk them are called.
     */
    public BookData(Id bookId)
        {
        _bookId = bookId;
        }
        
    /**
     * Sets the list of cached course users.
     * 
     * @param courseUserInformation
     */
    public void setCourseUserInformation(List<CourseUserInformation> courseUserInformation)
        {
        _courseUserInformation = courseUserInformation;
        }

    /**
     * Sets the list of all gradable items in this course.
     * 
     * @param gradableItems
     */
    public void setGradableItems(List<GradableItem> gradableItems)
        {
        _gradableItems = gradableItems;
        }    
    
    /**
     * Sets the list of all grades found in this course.
     * 
     * @param gradeWithAttemptScore
     */
    public void setGradeWithAttemptScore(List<GradeWithAttemptScore> gradeWithAttemptScore)
        {
    	// Both grade maps index the old list, so they are dropped here and rebuilt from the new
    	// list on next use.
    	_gradesByItemId = null;
    	_scoreByStudentAndItemMap = null;
        _gradeWithAttemptScore = gradeWithAttemptScore;
        }

    /**
     * Sets the version of the grades when the book was pulled from the DB.
     * 
     * @param version
     */
    public void setVersion(long version)
        {
        _version = version;
        }

    public Id getBookId()
        {
        return _bookId;
        }
    
    public List<CourseUserInformation> getCourseUserInformation()
        {
        return _courseUserInformation;
        }

    public CourseUserInformation getCourseUserInformation(Id studentId)
        {
        // Built once from the list; if two users share an id, the later one in the list wins.
        if(_courseUserInformationMap == null)
            {
            Map<Id, CourseUserInformation> courseUserInformationMap = new HashMap<Id, CourseUserInformation>();
            for (CourseUserInformation user : _courseUserInformation) {
                courseUserInformationMap.put(user.getId(), user);
            }
            _courseUserInformationMap = courseUserInformationMap;
        }
        
        // Null for an id that matches no user.
        return _courseUserInformationMap.get(studentId);
        }
        
    public List<GradableItem> getGradableItems()
        {
        return _gradableItems;
        }

    public List<GradeWithAttemptScore> getGradeWithAttemptScore()
        {
        return _gradeWithAttemptScore;
        }
    
    public long getVersion()
        {
        return _version;
        }

    public List<GradingSchema> getGradingSchemas() 
        {
        return _gradingSchemas;
        }
    
    public void setGradingSchemas(List<GradingSchema> gradingSchemas) {
        _gradingSchemas = gradingSchemas;
        }

    @Override
    public String toString()
        {
        StringBuffer sb = new StringBuffer();
        
        // The lists are printed through their own toString, so output grows with the number of
        // items, users and grades.
        sb.append("[bookID(CourseId):" + _bookId.getExternalString() + "]");
        sb.append("[version:" + _version + "]");
        sb.append("[gradableItems:" + _gradableItems + "]");
        sb.append("[courseUserInfo:" + _courseUserInformation + "]");
        sb.append("[gradeWithAttemptScore:" + _gradeWithAttemptScore + "]");
        
        return sb.toString();
        }

    /**
     * Returns a list of grade categories.
     * @return
     */
    public List<GradebookType> getGradebookTypes()
        {
        return _gradebookTypeLst;
        }

    
    /**
     * Given a category id, find the corresponding category
     * @param id
     * @return
     */
    public GradebookType getGradebookType(Id id) 
       {
       // Linear scan; null when categories were never set or no id matches.
       if(_gradebookTypeLst == null)
           {
           return null;
           }
       for (GradebookType cat : _gradebookTypeLst) 
           {
           if(cat.getId().equals(id)) 
               {
               return cat;
               }
           }
       return null;
       }

    
    /**
     * Sets the list of grade categories.
     * @param gradebookTypeLst
     */
    public void setGradebookTypes(List<GradebookType> gradebookTypeLst)
        {
        _gradebookTypeLst = gradebookTypeLst;
        }
    
    public Map<Id, AttemptStatus> getAttemptStatus() {
        return _attemptStatus;
    }

    public void setAttemptStatus(Map<Id, AttemptStatus> attemptStatus) {
        _attemptStatus = attemptStatus;
    }
    
    public void setContainsAllGrades(boolean containsAllGrade) {
        _containsAllGrades = containsAllGrade;
    }

    public boolean isContainsAllGrades() {
        return _containsAllGrades;
    }

    /**
     * A book in memory is consistent if and only if it 
     * contains no items versioned past the version when
     * this book was pulled from the DB.
     * 
     * @return
     */
    public boolean isConsistent()
        {
        // Versioning is not checked on Oracle.
        if(DatabaseContainer.getDefaultInstance().getBbDatabase().isOracle())
            {
            return true;
            }

        // A schema, item or grade with a version above the load version changed after the book was
        // read; for example, load version 40 with an item at 41 makes the book inconsistent, while
        // equal versions pass.
        for (GradingSchema scheme : getGradingSchemas()) 
            {
            if(scheme.getVersion() > getVersion())
                {
                return false;
                }
            }
        
        for (GradableItem item : getGradableItems()) 
            {
            if(item.getVersion() > getVersion())
                {
                return false;
                }
            }

        for (GradeWithAttemptScore score : getGradeWithAttemptScore()) 
            {
            // Grades with a null id are not checked against the version.
            if(score.getId() != null && score.getVersion() > getVersion())
                {
                return false;
                }
            }
        return true;
        }

    /**
     * Restores the bi-directional references between grades,
     * gradable items and grading schemas.
     */    
    public void addParentReferences()
        {

        // The schema map is built first so that getItemMap can attach each item's schema while
        // indexing the items.
        Map<Id, GradingSchema> schemaMap = getSchemaMap();
        Map<Id, GradableItem> itemMap = getItemMap(schemaMap);
        
        // Each grade gets its item, or null when its item id is not in the item list.
        if(_gradeWithAttemptScore != null)
            {
            for (GradeWithAttemptScore score : _gradeWithAttemptScore) 
                {
                score.setGradableItem(itemMap.get(score.getGradableItemId()));
                }
            }
        }
    
    /**
     * @return
     */
    private Map<Id, GradingSchema> getSchemaMap() 
        {
        // A new map on each call, not cached; empty when no schemas are set.
        Map<Id, GradingSchema> map = new HashMap<Id, GradingSchema>();
        
        if(_gradingSchemas != null)
            {
            for (GradingSchema schema : _gradingSchemas) 
                {
                map.put(schema.getId(), schema);
                }
            }
        return map;
        }

    /**
     * @param schemaMap
     * @return
     */
    private Map<Id, GradableItem> getItemMap(Map<Id, GradingSchema> schemaMap) 
        {
        // Besides indexing, this sets each item's grading schema from the map, or null when the
        // schema id is unknown; _gradableItems must be non-null.
        Map<Id, GradableItem> map = new HashMap<Id, GradableItem>();
        for (GradableItem item : _gradableItems) 
            {
            map.put(item.getId(), item);
            item.setGradingSchema(schemaMap.get(item.getGradingSchemaId()));
            }
        return map;
        }

    public List<Id> getHiddenStudentIds() {
        return _hiddenStudentIds;
    }

    public void setHiddenStudentIds(List<Id> hiddenStudentIds) {
        _hiddenStudentIds = hiddenStudentIds;
    }

    /**
     * @return the _gradingPeriods
     */
    public List<GradingPeriod> getGradingPeriods()
        {
        return _gradingPeriods;
        }

    /**
     * Given a grading period id, find the corresponding grading period
     * @param id
     * @return
     */
    public GradingPeriod getGradingPeriod(Id id) 
        {
        // Same linear scan as getGradebookType; null when periods are unset or the id is unknown.
        if(_gradingPeriods == null)
            {
            return null;
            }
        for (GradingPeriod gp : _gradingPeriods) 
            {
            if(gp.getId().equals(id))
                {
                return gp;
                }
            }
        return null;
        }

    /**
     * @param gradingPeriods the gradingPeriods to set
     */
    public void setGradingPeriods(List<GradingPeriod> gradingPeriods)
        {
        _gradingPeriods = gradingPeriods;
        }

    /**
     * @return studentInfoLayout
     */
    public List<GradebookStudentInfoLayout> getStudentInfoLayout() {
        return _studentInfoLayout;
        }

    /**
     * @param studentInfoLayout
     */
    public void setStudentInfoLayout(List<GradebookStudentInfoLayout> studentInfoLayout) {
        _studentInfoLayout = studentInfoLayout;
        }

    /**
     * @return the _gradebookSettings
     */
    public GradebookSettings getGradebookSettings()
        {
        return _gradebookSettings;
        }

    /**
     * @param gradebookSettings the gradebookSettings to set
     */
    public void setGradebookSettings(GradebookSettings gradebookSettings)
        {
        _gradebookSettings = gradebookSettings;
        }

    public void setGridColorScheme(GridColorScheme gridColorScheme)
        {
        _gridColorScheme = gridColorScheme;
        }

    /**
     * Add a grading result for student/item to the book.
     * 
     * If the result was previously assigned to a student, the old
     * value will be overwritten by the given result.
     * 
     * For null result, ungraded no feedback result will be created.
     * 
     * @param studentId
     * @param itemId
     * @param result
     */
    public void addResult(Id studentId, Id itemId, Result result) 
        {
        // For example, a result scoring 8.5 gives manual grade "8.5" and manual score 8.5; a
        // null-score result sets only points possible, and a null result sets neither.
        GradeWithAttemptScore computedScore = new GradeWithAttemptScore();
        computedScore.setBookPk1(_bookId);
        computedScore.setGradableItemId(itemId);
        computedScore.setCourseUserId(studentId);
    	if(result != null)
    		{
            if(!result.isNullScore())
                {
                computedScore.setManualGrade(Double.toString(result.getScore()));
                computedScore.setManualScore(result.getScore());
                }
            computedScore.setPointsPossible(result.getPointsPossible());
    		}
        
        // The index is built from the grade list first if needed. studentId is used as given,
        // while get and getByStudent normalize it with fixDataType first.
        Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
        if(studentScores == null) 
            {
            studentScores = new HashMap<Id, GradeWithAttemptScore>();
            getScoreByStudentAndItemMap().put(studentId, studentScores);
            }
        // Replaces any earlier grade for this student and item in the index; the new grade is also
        // appended to the list, and an already built _gradesByItemId does not receive it.
        studentScores.put(itemId, computedScore);
        // The grade list must be mutable for this append.
        _gradeWithAttemptScore.add(computedScore);        
        }

    /**
     * Given a student and their grades, return the particular grade
     * information for the specified item.
     */
    public GradeWithAttemptScore get(Id studentId, Id itemId) 
        {
        // Make sure we pass correct data type.
        studentId = CourseUserInformation.fixDataType(studentId);
        // Null when the student has no grades at all, or when the student has no grade for this
        // item.
        Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
        
        if(studentScores == null) 
            {
            return null;
            }
        return studentScores.get(itemId);    
        }
    
    /**
     * Given a student and their grades, return all of their grades
     * @param studentId
     * @return
     */
    public Map<Id, GradeWithAttemptScore> getByStudent(Id studentId)
        {
        // Make sure we pass correct data type.
        studentId = CourseUserInformation.fixDataType(studentId);
        // Returns the cached inner map itself, or null when the student has no grades.
        Map<Id, GradeWithAttemptScore> studentScores = getScoreByStudentAndItemMap().get(studentId);
        return studentScores;
        }

    /**
     * Returns a list of grade items that belong to the category.
     * @param categoryId
     * @return
     */
    public List<Id> getCategoryGradeItems(Id categoryId) 
        {
        // An unknown category gives an immutable empty list; a known one returns the cached list
        // itself.
        List<Id> ids = getItemIdsByCategoryIdMap().get(categoryId);
        if(ids == null)
            {
            return Collections.emptyList();
            }
        return ids;
        }
    
    public CumulativeGradingFormula getFormula(Id itemId) {
        // Linear scan in which the first formula for the item wins; the formulas must be set
        // first.
        for (CumulativeGradingFormula formula : _formulas) {
            if(formula.getItemId().equals(itemId)) {
                return formula;
            }
        }
        return null;
    }

    public GradableItem getItem(Id id) {
        return getItemByIdMap().get(id);
    }

    /**
     * Each formula is evaluated for each user in list order, and every evaluate call gets a fresh
     * empty id set.
     */
    public void runCumulativeGrading() {
        List<CourseUserInformation> allUsers = _courseUserInformation;
        if(!_containsAllGrades) {
            // If grades are not loaded for all students,
            // we need to use their student ids from grades list.
            allUsers = new ArrayList<CourseUserInformation>();
            // Deduplicates by the integer pk1, so grades for students 7, 7 and 9 give two users;
            // course user ids must be PkId here.
            Set<Integer> alreadyIn = new HashSet<Integer>();
            for (GradeWithAttemptScore grade : _gradeWithAttemptScore) {
                Integer studentId = ((PkId)grade.getCourseUserId()).getPk1();
                if(alreadyIn.add(studentId)) {
                    allUsers.add(new CourseUserInformation(grade.getCourseUserId()));
                }
            }
        }
        // A cycle stops the remaining users of that formula but not the other formulas; the item
        // id is recorded for getCorruptedCumulativeItems.
        for (CumulativeGradingFormula formula : _formulas) {
            try {
                ItemGrading grading = new ItemGrading(formula.getItemId());
                for (CourseUserInformation user : allUsers) {
                    grading.evaluate(user.getId(), this, new HashSet<Id>());
                }
            } catch (CyclicDependencyException e) {
                if(_corruptedCumulativeItems == null)
                    {
                    _corruptedCumulativeItems = new HashSet<Id>();
                    }
                _corruptedCumulativeItems.add(formula.getItemId());
            }
        }
    }

    /**
     * Sets the points of each calculated column to the most points possible among its grades,
     * computed ones included. Columns without grades keep their points.
     */
    public void computeCalculatedColumnsMaxPointsPossible()
        {
        if(_gradeWithAttemptScore == null)
            {
            return;
            }
        // The maximum is taken per item over every grade, then applied only to calculated items;
        // for example, grades worth 10, 12 and 8 set the column's points to 12.
        Map<Id, Double> maxPointsByItemId = new HashMap<Id, Double>();
        for (GradeWithAttemptScore grade : _gradeWithAttemptScore)
            {
            Double maxPoints = maxPointsByItemId.get(grade.getGradableItemId());
            if(maxPoints == null || grade.getPointsPossible() > maxPoints)
                {
                maxPointsByItemId.put(grade.getGradableItemId(), grade.getPointsPossible());
                }
            }
        for (GradableItem item : _gradableItems)
            {
            Double maxPoints = maxPointsByItemId.get(item.getId());
            if(item.isCalculated() && maxPoints != null)
                {
                item.setPoints(maxPoints);
                }
            }
        }

    private Map<Id, Map<Id, GradeWithAttemptScore>> getScoreByStudentAndItemMap() 
        {
        // Built once from the grade list; if a student has several grades on one item, the last in
        // list order is kept.
        if(_scoreByStudentAndItemMap != null)
            {
            return _scoreByStudentAndItemMap;
            }
        
        Map<Id, Map<Id, GradeWithAttemptScore>> map = new HashMap<Id, Map<Id, GradeWithAttemptScore>>();
        for (GradeWithAttemptScore score : _gradeWithAttemptScore) 
            {
            Map<Id, GradeWithAttemptScore> studentMap =  map.get(score.getCourseUserId());
            if(studentMap == null)
                {
                studentMap = new HashMap<Id, GradeWithAttemptScore>();
                map.put(score.getCourseUserId(), studentMap);
                }
            studentMap.put(score.getGradableItemId(), score);
            }
        _scoreByStudentAndItemMap = map;
        return _scoreByStudentAndItemMap;
        }

    
    private Map<Id, List<Id>> getItemIdsByCategoryIdMap() 
        {
        if(_itemIdsByCategoryIdMap != null)
            {
            return _itemIdsByCategoryIdMap;
            }
            
        
        // Items with a null category id share the null key; within a category, item ids keep list
        // order.
        Map<Id, List<Id>> map = new HashMap<Id, List<Id>>();
        for (GradableItem item : _gradableItems) 
            {
            List<Id> itemIds = map.get(item.getCategoryId());
            if(itemIds == null)
                {
                itemIds = new ArrayList<Id>();
                map.put(item.getCategoryId(), itemIds);
                }
            itemIds.add(item.getId());
            }
        _itemIdsByCategoryIdMap = map;
        return map;
        }

    private Map<Id, GradableItem> getItemByIdMap() 
        {
        if(_itemsByIdMap != null)
            {
            return _itemsByIdMap;
            }
        
        // If two items share an id, the later item in the list is kept.
        Map<Id, GradableItem> map = new HashMap<Id, GradableItem>();
        for (GradableItem item : _gradableItems) 
            {
            map.put(item.getId(), item);
            }
        _itemsByIdMap = map;
        return map;
        }

    public List<CumulativeGradingFormula> getCumulativeGradingFormulas() {
        return _formulas;
    }
    
    public void setCumulativeGradingFormulas(List<CumulativeGradingFormula> formulas) {
        _formulas = formulas;
    }    

    public List<GradebookCustomView> getCustomViews() {
        return _customViews;
    }

    public void setCustomViews(List<GradebookCustomView> customViews) {
        _customViews = customViews;
    }

    public List<Id> getCustomViewIds() {
        return _customViewIds;
    }

    public void setCustomViewIds(List<Id> customViewIds) {
        _customViewIds = customViewIds;
    }

    public void orderGradesByStudentId()
        {
        // Sorts the grade list in place by each course user id's numeric pk1, in ascending order;
        // ids must be PkId. Lists already built in _gradesByItemId keep their old order.
        Collections.sort(_gradeWithAttemptScore, new Comparator<GradeWithAttemptScore>()
            {
          public int compare(GradeWithAttemptScore o1, GradeWithAttemptScore o2)
              {
              return ((PkId)o1.getCourseUserId()).getPk1() - ((PkId)o2.getCourseUserId()).getPk1();
              }
            }
          );
        }
    
    /**
     * Adds a formula for each calculated item that has none. TOTAL items get a total formula;
     * other calculated items get a weighted formula, built over categories when the settings
     * weight by category and over items otherwise. Settings and formulas must be set, and the
     * formula list must be mutable.
     */
    public void createGB1Formula() {
        for (GradableItem item : _gradableItems) {
            if(item.getCalculatedInd() == GradableItem.CalculationType.NON_CALCULATED) {
                continue;
            }
            // Check if formula existed in old book.
            // If so, we should NOT attempt to create a new one.
            if(getFormula(item.getId()) != null) {
                continue;
            }
            if(item.getCalculatedInd() == GradableItem.CalculationType.TOTAL) {
                CumulativeGradingFormula total = OldGB1WeightedTotalTranslator.get().getTotal(item.getId());
                _formulas.add(total);
            } else {
                if(_gradebookSettings.getWeightType() == GradebookSettings.WeightType.CATEGORY) {
                    CumulativeGradingFormula weighted = OldGB1WeightedTotalTranslator.get().getCategoryWeighted(item.getId(), getGradebookTypes());
                    _formulas.add(weighted);
                } else {
                    CumulativeGradingFormula weighted = OldGB1WeightedTotalTranslator.get().getItemWeighted(item.getId(), getGradableItems());
                    _formulas.add(weighted);
                }
            }
        }
    }

    public Set<Id> getCorruptedCumulativeItems() {
        // An immutable empty set when no cycle was recorded.
        if(_corruptedCumulativeItems == null) 
            {
            return Collections.emptySet();
            }
        return _corruptedCumulativeItems;
    }
    
    public Map<Id, List<GroupMembershipView>> getGroupMemberships()
    {
    	return _groupMemberships;
    }
    
    public void setGroupMemberships(Map<Id, List<GroupMembershipView>> groupMemberships)
    {
    	_groupMemberships = groupMemberships;
    }

    /**
     * Utility method to order grading items based on their position and grading period
     * offset.
     */
    public void orderItemByPosition() {
        // Without this guard, a second call would add the period offsets to positions again.
        if(_itemsOrdered) return;
        for (GradableItem item : _gradableItems) 
            {
            // An item in a known grading period gets that period's position times 2000 plus its
            // own; any other item gets 100000 plus its own. For example, period 3 with item 5
            // gives 6005, and item 5 with no period gives 100005.
            int offset = 100000;
            if(item.getGradingPeriodId() != null)
                {
                GradingPeriod gp = getGradingPeriod(item.getGradingPeriodId());
                if(gp != null)
                    {
                    offset = gp.getPosition() * 2000;
                    }
                }
            // The adjusted position is written into the item, not only used for sorting.
            item.setPosition(offset + item.getPosition());
            }
        
        Collections.sort(_gradableItems, new Comparator<GradableItem>()
            {
            public int compare(GradableItem o1, GradableItem o2)
                {
                return o1.getPosition() - o2.getPosition();
                }
            });
        _itemsOrdered = true;
        }

    /**
     * Derived grade structure for faster access. 
     * 
     * @return
     */
    public Map<Id, List<GradeWithAttemptScore>> getGradesByItemId() 
        {
        // Each list holds its item's grades in grade-list order.
        if(_gradesByItemId != null)
            {
            return _gradesByItemId;
            }

        // Load from gradeWithAttemptScore.
        Map<Id, List<GradeWithAttemptScore>> gradesByItemId = new HashMap<Id, List<GradeWithAttemptScore>>();
        for(GradeWithAttemptScore grade : _gradeWithAttemptScore)
            {
            List<GradeWithAttemptScore> grades = gradesByItemId.get(grade.getGradableItemId());
            if(grades == null)
                {
                grades = new ArrayList<GradeWithAttemptScore>();
                gradesByItemId.put(grade.getGradableItemId(), grades);
                }
            grades.add(grade);
            }
        _gradesByItemId= gradesByItemId;
        return gradesByItemId;
        }

    /**
     * Sets the cache of computed statistics.
     * @param itemStats
     */
    public void setItemStats(Collection<CachedItemStat> itemStats) 
        {
        _itemStats = itemStats;
        }

    /**
     * Given an item identifier, return cached stat,
     * or null if none exists.
     * @param itemId
     * @return
     */
    public CachedItemStat getItemStats(Id itemId) 
        {
        // Indexed on the first call; getItemStats() computes the stats if none were set.
        if(_itemStatsMap == null)
            {
            _itemStatsMap = CachedItemStat.toItemStatsByItemId(getItemStats());
            }
        return _itemStatsMap.get(itemId);
        }

    public Date getLastCourseUserUpdateDate() {
        // Epoch zero when users were never set.
        if(_courseUserInformation == null) {
            return new Date(0);
        }
        if(!_userTSandHashInitialized) {
            initUserHashAndLastActivityDate();
        }
        
        return _lastUserModificationDate;        
        }    

    public long getAllUsersHash() {
        if(_courseUserInformation == null) {
            // Zero when users were never set.
            return 0;
        }
        if(!_userTSandHashInitialized) {
            initUserHashAndLastActivityDate();
        }
        
        return _allUsersHash;        
        }
    
    /**
     * The hash is the sum of every user's pk1, so users 3 and 8 give 11. The date is the latest
     * last-modify time, starting from epoch zero. Ids must be PkId and last-modify times non-null.
     */
    private void initUserHashAndLastActivityDate() {
        Date currentMaxDate = new Date(0);
        long hash = 0;
        for (CourseUserInformation userInfo : _courseUserInformation) {
           hash += ((PkId)userInfo.getId()).getPk1();
            if(currentMaxDate.getTime() < userInfo.getLastModifyTime().getTime()) {
                currentMaxDate = userInfo.getLastModifyTime();
            }
        }
        _allUsersHash = hash;
        _lastUserModificationDate = currentMaxDate;
        _userTSandHashInitialized = true;
    }
    
    /**
     * Get computed item stats if cached ones are not available.
     * @return
     */
    public Collection<CachedItemStat> getItemStats() 
        {
		// Returns stats that were set or computed earlier; otherwise computes them once and caches
		// them.
		if(_itemStats != null)
		    {
		    return _itemStats;
		    }

        //
        // For each item id compile avg & median.
        //
        addParentReferences();

        Collection<CachedItemStat> itemStats = new ArrayList<CachedItemStat>();
        
        Calendar now = Calendar.getInstance();

        // Only items with at least one grade get a stat, and all stats share the creation time
        // taken before the loop.
        for(Map.Entry<Id, List<GradeWithAttemptScore>> entry : getGradesByItemId().entrySet())
            {
            if(entry.getValue().isEmpty())
                {
                continue;
                }
            
            // create new cached stat
            CachedItemStat stat= computeStats(getBookId(), entry.getKey(), now, entry.getValue());
            
            // Null means none of the item's grades qualified.
            if(stat != null)
                {
                itemStats.add(stat);
                }
            }
		_itemStats = itemStats;
        return itemStats;
        }

    /**
     * A grade counts only if it is not exempt, has a score, has non-zero points possible, has no
     * attempt-status entry, and belongs to a known, available user.
     */
    private CachedItemStat computeStats(Id courseId, Id itemId, Calendar dateCreated, List<GradeWithAttemptScore> grades)
        {
        double sum = 0.0;
        int count = 0;
        
        List<Double> scores = new ArrayList<Double>();

        for(GradeWithAttemptScore grade : grades)
            {
            if(grade.isExempt() || grade.getScoreValue() == null 
                    || grade.getPointsPossible().doubleValue() == 0
                    || getAttemptStatus().get(grade.getId()) != null)
                {
                // if score is exempt or null or -> not used for calc
                continue;
                }

            CourseUserInformation userInfo = getCourseUserInformation(grade.getCourseUserId());
            if(userInfo == null || !userInfo.isAvailable()) 
                {
                continue;
                }
            
            // is it calculated -> percentage
            GradableItem item = getItem(itemId);
            // Calculated items use the score as a percent of points possible, so 45 of 60 gives 75
            // before Rounder rounds it; other items use the raw score.
            if(item.isCalculated())
                {
                // round score to full percentage
                Double normalizedScore = Rounder.round((grade.getScoreValue() * 100)/grade.getPointsPossible());
                scores.add(normalizedScore);

                sum += normalizedScore;
                }
            else
                {
                // pure score value                
                sum += grade.getScoreValue();

                scores.add(grade.getScoreValue());
                }
            count ++;
            }
        
        // need at least one score
        if(count == 0)
            {
            return null;
            }
        
        // create new cached item stat
        CachedItemStat itemStat = new CachedItemStat();
        itemStat.setCourseId(courseId);
        itemStat.setGradableItemId(itemId);
        itemStat.setDateCreated(dateCreated);

        // set basic stats: mean & median
        //
        if(count == 1)
            {
            // single value is mean & median
            itemStat.setMean(sum);
            // With one qualifying grade, its value is both the mean and the median.
            itemStat.setMedian(sum);
            }
        else
            {
            // compute mean
            itemStat.setMean(sum/count);

            // compute median = middle value in sorted list; when have even number of scores,
            // then average of two middle scores is median
            Collections.sort(scores); 
            // With sorted 60, 70, 80, 90, count 4 gives midPoint 2, so the median is the average
            // of 70 and 80, then rounded. With 60, 70, 80, midPoint 1 picks 70. The mean is not
            // rounded.
            int midPoint = count/2;
            if((midPoint * 2) == count)
                {
                itemStat.setMedian(Rounder.round((scores.get(midPoint - 1) + scores.get(midPoint))/2));
                }
            else
                {
                // if uneven number, then this is median
                itemStat.setMedian(scores.get(midPoint));
                }
            }
        return itemStat;
        }

    public void trimUnchangedGrades(long bookVersion)
        {
        // If this is first time book loaded,
        // then keep all grades.
        if(bookVersion == 0 || _gradeWithAttemptScore == null) 
            {
            return;
            }

        // With bookVersion 50, grades at versions 0 and 51 stay and grades at 30 and 50 are
        // removed; the list must support Iterator.remove.
        for(Iterator<GradeWithAttemptScore> it = _gradeWithAttemptScore.iterator(); it.hasNext();) {
            GradeWithAttemptScore grade = it.next();
            // Keep grades with version 0 and grades changed after the given book version;
            // drop the rest.
            if(grade.getVersion() == 0 || grade.getVersion() > bookVersion) {
                continue;
            }
            it.remove();
        }
        // The list shrank, so the grade maps rebuild on next use. The book is marked partial,
        // which makes runCumulativeGrading take students from the remaining grades.
        _gradesByItemId = null;
        _scoreByStudentAndItemMap = null;
        _containsAllGrades = false;
        }
    }
