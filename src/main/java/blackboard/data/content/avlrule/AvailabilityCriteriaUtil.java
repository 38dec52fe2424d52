/*
 * Turns the availability criteria of a rule into localized, HTML-ready summary text, picks the
 * editing page for each criterion kind, and creates, copies or updates criteria together with
 * their membership predicates. getInstance builds an instance whose constructor fetches the
 * locale, three resource bundles, the loaders and the persisters, and resolves the fixed label
 * strings once, so later calls share that state. Every public method branches on getRuleType and
 * casts the criterion to the matching subclass. getDescription calls getDependencyIsValid before
 * loading anything the criterion points to. Reads go through the loaders and writes through the
 * persisters.
 */
package blackboard.data.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbLoader;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbPersister;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbLoader;
import blackboard.persist.content.avlrule.ACLUserPredicateDbLoader;
import blackboard.persist.content.avlrule.ACLUserPredicateDbPersister;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.EscapeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Each instance holds its own loaders, persisters and pre-resolved labels, and nothing here is
 * static, so two instances share no state.
 */
public class AvailabilityCriteriaUtil {
    /**
     * Bundles are filled in the constructor and read there to resolve the label fields below.
     */
    BbResourceBundle _bundleAvlRule = null;
    BbResourceBundle _bundleTags = null;
    BbResourceBundle _bundleCommon = null;
    BbLocale _locale = null;
    BbPersistenceManager _bbPm = null;
    AvailabilityCriteriaDbLoader _loaderCriteria = null;
    ACLUserPredicateDbLoader _loaderACLUser = null;
    ACLGroupPredicateDbLoader _loaderACLGroup = null;
    ACLPortalRolePredicateDbLoader _loaderACLPortalRole = null;
    OutcomeDefinitionDbLoader _loaderOutcomeDef = null;
    ContentDbLoader _loaderContent = null;
    AvailabilityCriteriaDbPersister _persistCriteria = null;
    ACLUserPredicateDbPersister _persistACLUser = null;
    ACLGroupPredicateDbPersister _persistACLGroup = null;
    ContentDbPersister _contentPersister = null;
    /**
     * Label strings are resolved once per instance in the constructor, in the locale active at
     * that moment, and getDescription reuses them.
     */
    String strLNoCriteria = null;
    String strLDisplayAfter = null;
    String strLDisplayUntil = null;
    String strLAttempt = null;
    String strLLessThan = null;
    String strLGreaterThan = null;
    String strLEqualTo = null;
    String strLAnd = null;
    String strLBetween = null;
    String strLInvalidCriterion = null;

    /**
     * Order matters: the persistence manager must be set before the getLoader and getPersister
     * calls, and the bundles before the getString calls that read them.
     */
    private AvailabilityCriteriaUtil() 
        throws PersistenceException, KeyNotFoundException 
    {
        _bbPm                 = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        _locale               = LocaleManagerFactory.getInstance().getLocale();
        _bundleAvlRule       = BundleManagerFactory.getInstance().getBundle("avlrule");
        _bundleTags          = BundleManagerFactory.getInstance().getBundle("tags");
        _bundleCommon        = BundleManagerFactory.getInstance().getBundle("common");
        _loaderContent        = ContentDbLoader.Default.getInstance();
        _loaderCriteria       = AvailabilityCriteriaDbLoader.Default.getInstance();
        _loaderACLUser        = ACLUserPredicateDbLoader.Default.getInstance();
        _loaderACLGroup       = ACLGroupPredicateDbLoader.Default.getInstance();
        _loaderACLPortalRole  = ACLPortalRolePredicateDbLoader.Default.getInstance();
        // These are looked up by name from the persistence manager and cast, while the others come
        // from each loader's Default.getInstance().
        _loaderOutcomeDef     = (OutcomeDefinitionDbLoader)_bbPm.getLoader("OutcomeDefinitionDbLoader");
        _contentPersister     = (ContentDbPersister)_bbPm.getPersister("ContentDbPersister");
        _persistCriteria      = (AvailabilityCriteriaDbPersister) _bbPm.getPersister("AvailabilityCriteriaDbPersister");
        _persistACLUser       = (ACLUserPredicateDbPersister) _bbPm.getPersister("ACLUserPredicateDbPersister");
        _persistACLGroup      = (ACLGroupPredicateDbPersister)_bbPm.getPersister("ACLGroupPredicateDbPersister");
        // Comparison words come from the common bundle, date words from tags, and the attempt and
        // no-criteria text from avlrule.
        strLNoCriteria    = _bundleAvlRule.getString("criteria.nocriteraforrule");
        strLDisplayAfter  = _bundleTags.getString("date.display_after");
        strLDisplayUntil  = _bundleTags.getString("date.display_until");
        strLAttempt       = _bundleAvlRule.getString("criteria.gradebookitem.attempt.label");
        strLLessThan      = _bundleCommon.getString("compare.lessthanequalto");
        strLGreaterThan   = _bundleCommon.getString("compare.greaterthanequalto");
        strLEqualTo       = _bundleCommon.getString("compare.equalto");
        strLAnd           = _bundleCommon.getString("compare.and");
        strLBetween       = _bundleCommon.getString("compare.between");
        // This label is read through LocalizationUtil rather than the cached avlrule bundle,
        // though it names the same bundle.
        strLInvalidCriterion = LocalizationUtil.getBundleString("avlrule", "criteria.invalid.dependency");
    }

    /**
     * Returns a fresh instance on every call, so every caller pays for all the loader, persister
     * and string lookups in the constructor.
     */
    public static AvailabilityCriteriaUtil getInstance() 
        throws PersistenceException 
    {
        AvailabilityCriteriaUtil acUtil = new AvailabilityCriteriaUtil();
        return acUtil;
    }
    
    public String getLabel(AvailabilityCriteria criteria) {
        return getLabel(criteria.getRuleType());
    }
    
    /**
     * Maps a rule type to its display label, and both grade kinds share one label. A null or
     * unlisted type matches no comparison and gets the unknown label.
     */
    public String getLabel(AvailabilityCriteria.RuleType ruleType) {
        if(ruleType == AvailabilityCriteria.RuleType.ACL)
            return LocalizationUtil.getBundleString("avlrule", "criteria.membership.label");
        
        if(ruleType == AvailabilityCriteria.RuleType.CONTENT_REVIEWED)
            return LocalizationUtil.getBundleString("avlrule", "criteria.reviewstatus.label");
        
        if(ruleType == AvailabilityCriteria.RuleType.DATE_RANGE)
            return LocalizationUtil.getBundleString("avlrule", "criteria.date.label");
        
        if(ruleType == AvailabilityCriteria.RuleType.GRADE_COMPLETED || 
           ruleType == AvailabilityCriteria.RuleType.GRADE_RANGE)
            return LocalizationUtil.getBundleString("avlrule", "criteria.gradebookitem.label");
        
        return LocalizationUtil.getBundleString("avlrule", "criteria.unknown.label");
    }

    /**
     * Starts as valid, so a rule type not handled below is always reported valid and
     * getDescription then shows the no-criteria text for it.
     */
    public boolean getDependencyIsValid(AvailabilityCriteria criteria) throws PersistenceException {
        boolean bIsValid = (true);
        
        // Each cast depends on the rule type matching the criterion subclass, and a mismatch
        // throws ClassCastException.
        if (criteria.getRuleType() == AvailabilityCriteria.RuleType.CONTENT_REVIEWED) {
            // case for content review
            bIsValid = (((ContentReviewedCriteria)criteria).getReviewedContentId().isSet());
            
        } else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_COMPLETED || 
                  criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_RANGE) {
            // case for grade dependency
            bIsValid = (((GradeCompletedCriteria)criteria).getOutcomeDefinitionId().isSet());

        } else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.DATE_RANGE) {
            // case for date rule
            bIsValid = (((DateRangeCriteria)criteria).getStartDate() != null ||
                        ((DateRangeCriteria)criteria).getEndDate() != null);
            
        } else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.ACL) {
            // check for user, group, and institution role combinations
            bIsValid = (!_loaderACLUser.loadByCriteriaId(criteria.getId()).isEmpty() ||
                         !_loaderACLGroup.loadByCriteriaId(criteria.getId()).isEmpty() ||
                         !_loaderACLPortalRole.loadByCriteriaId(criteria.getId()).isEmpty());
        }

         return bIsValid;
    }

    public String getDescription(AvailabilityCriteria criteria) 
        throws KeyNotFoundException, PersistenceException 
    {
        StringBuffer strbReturnValue = new StringBuffer();
                
        // An invalid criterion yields an italic grey HTML fragment. Callers must therefore treat
        // the whole result as HTML, and the branches below escape titles for that reason.
        if(!getDependencyIsValid(criteria)) {
            strbReturnValue.append("<font color='#222222'><i>" + strLInvalidCriterion + "</i></font>");
        } else {
            AvailabilityCriteria.RuleType ruleType = (criteria.getRuleType());
            // Builds a comma-separated count summary, with bhasPrevious deciding whether a
            // separator is needed. For example, 3 user predicates, no groups and 2 roles give "3
            // <users label>, 2 <roles label>". These predicates were already loaded once during
            // the validity check.
            if(ruleType == AvailabilityCriteria.RuleType.ACL) {
                boolean bhasPrevious = false;
                List<ACLUserPredicate> lACLUser = _loaderACLUser.loadByCriteriaId(criteria.getId());
                if(!lACLUser.isEmpty()) {
                    strbReturnValue.append(lACLUser.size() + " " + LocalizationUtil.getBundleString("avlrule", "criteria.membership.users"));
                    bhasPrevious = true;
                }
                List<ACLGroupPredicate> lACLGroup = _loaderACLGroup.loadByCriteriaId(criteria.getId());
                if(!lACLGroup.isEmpty()) {
                    if(bhasPrevious)
                        strbReturnValue.append(", ");
                    
                    strbReturnValue.append(lACLGroup.size() + " " + LocalizationUtil.getBundleString("avlrule", "criteria.membership.groups"));
                    bhasPrevious = true;
                }
                List<ACLPortalRolePredicate> lACLPortalRole = _loaderACLPortalRole.loadByCriteriaId(criteria.getId());
                if(!lACLPortalRole.isEmpty()) {
                    if(bhasPrevious)
                        strbReturnValue.append(", ");
                    
                    strbReturnValue.append(lACLPortalRole.size() + " "  + LocalizationUtil.getBundleString("avlrule", "criteria.membership.institutionroles"));
                }
            } else if (ruleType == AvailabilityCriteria.RuleType.DATE_RANGE) {
                // Reloads the criterion by id instead of using the passed object, so the text
                // reflects the stored dates. The cast assumes the stored record is a
                // DateRangeCriteria.
                DateRangeCriteria dateCriteria = (DateRangeCriteria)_loaderCriteria.loadById(criteria.getId());
                if (dateCriteria.getStartDate() != null) {
                    strbReturnValue.append(strLDisplayAfter + " ");
                    strbReturnValue.append(_locale.formatDateTime(dateCriteria.getStartDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.SHORT));
                }
                if (dateCriteria.getEndDate() != null) {
                    // The comma is added only when both bounds are present, giving "<after> start,
                    // <until> end". With just one bound, only that phrase appears.
                    if (dateCriteria.getStartDate() != null)
                        strbReturnValue.append(", ");
                    strbReturnValue.append(strLDisplayUntil + " ");
                    strbReturnValue.append(_locale.formatDateTime(dateCriteria.getEndDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.SHORT));
                } 
            } 
            else if (ruleType == AvailabilityCriteria.RuleType.CONTENT_REVIEWED) {
                // The reviewed content is loaded by id. Its title is HTML-escaped because it is
                // appended next to markup.
                Id idContent = ((ContentReviewedCriteria)criteria).getReviewedContentId();
                Content contentReview = (Content) _loaderContent.loadById(idContent);
                strbReturnValue.append(EscapeUtility.escapeForHTML(contentReview.getTitle()));
            } else if(ruleType == AvailabilityCriteria.RuleType.GRADE_COMPLETED || 
                      ruleType == AvailabilityCriteria.RuleType.GRADE_RANGE) {
                // Both grade kinds show the outcome definition's escaped title followed by a
                // parenthesized condition.
                OutcomeDefinition outcomeDef = 
                    (OutcomeDefinition)_loaderOutcomeDef.loadById(((GradeCompletedCriteria)criteria).getOutcomeDefinitionId());
                strbReturnValue.append(EscapeUtility.escapeForHTML(outcomeDef.getTitle()));
                strbReturnValue.append(" (");
                // Attempt-only rules show the attempt label. Range rules describe their bounds in
                // the branches below.
                if(ruleType == AvailabilityCriteria.RuleType.GRADE_COMPLETED) {
                    strbReturnValue.append(strLAttempt);
                } else {
                    GradeRangeCriteria grc = (GradeRangeCriteria)criteria;
                    // With both bounds, equal values produce "<equal to> value", so min 80 and max
                    // 80 print the equal-to label and 80. Unequal values produce "<between> min
                    // <and> max", so min 70 and max 90 print the between label, 70, the and label,
                    // 90.
                    if(grc.getMaxScore() != null && grc.getMinScore() != null) {
                        if(grc.getMaxScore().equals(grc.getMinScore()))
                            strbReturnValue.append(strLEqualTo + " " + grc.getMaxScore());
                        else
                            strbReturnValue.append(strLBetween + " " + grc.getMinScore() + " " + strLAnd + " " + grc.getMaxScore());
                    } else { 
                        // With a single bound, max gives the less-than-or-equal label and min
                        // gives the greater-than-or-equal label. With neither, the parentheses
                        // stay empty.
                        if(grc.getMaxScore() != null)
                            strbReturnValue.append(strLLessThan + " " + grc.getMaxScore());
                        if(grc.getMinScore() != null)
                            strbReturnValue.append(strLGreaterThan + " " + grc.getMinScore());
                    }
                }
                strbReturnValue.append(")");
            } else {
                // Reached only for a rule type not matched above, since getDependencyIsValid
                // reports such types as valid.
                strbReturnValue.append(strLNoCriteria);
            }
        }
        
        return strbReturnValue.toString();
    }
    
    /**
     * Picks the JSP that edits this criterion kind and falls back to the membership page for
     * unmatched types.
     */
    public String getModifyUrl(AvailabilityCriteria criteria) 
    {
        AvailabilityCriteria.RuleType ruleType = (criteria.getRuleType());
        
        String strHrefDate = "manageCriteriaDate.jsp?";
        String strHrefMembership = "manageCriteriaMembership.jsp?";
        String strHrefGradebook = "manageCriteriaGradebook.jsp?";
        String strHrefReview = "manageCriteriaReview.jsp?";
        String strUrl = null;
        
        if (ruleType == AvailabilityCriteria.RuleType.ACL) {
            strUrl = strHrefMembership;
        } else if (ruleType == AvailabilityCriteria.RuleType.CONTENT_REVIEWED) {
            strUrl = strHrefReview;
        } else if (ruleType == AvailabilityCriteria.RuleType.DATE_RANGE) {
            strUrl = strHrefDate;
        } else if (ruleType == AvailabilityCriteria.RuleType.GRADE_COMPLETED || 
                   ruleType == AvailabilityCriteria.RuleType.GRADE_RANGE) {
            strUrl = strHrefGradebook;
        } else 
            strUrl = strHrefMembership;

        // The result is relative and carries the criterion's external id, for example
        // "manageCriteriaDate.jsp?&crit_id=<id>&". The trailing "&" lets callers append further
        // parameters directly. The criterion must already have an id.
        return (strUrl + "&crit_id=" + criteria.getId().toExternalString() + "&");
    }
    
    /**
     * Each copy method creates a new criterion of the same kind under the target rule and persists
     * it. The source must be that kind or the cast throws.
     */
    public void copyDateCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) 
        throws PersistenceException, ValidationException 
    {
        DateRangeCriteria criteriaTarget = new DateRangeCriteria();
        criteriaTarget.setRuleId(ruleIdTarget);
        criteriaTarget.setStartDate(((DateRangeCriteria)criteriaSource).getStartDate());
        criteriaTarget.setEndDate(((DateRangeCriteria)criteriaSource).getEndDate());
        _persistCriteria.persist(criteriaTarget);
    }
    
    /**
     * Carries over only the reviewed content id. The content's reviewable flag is left as it is,
     * unlike in setContentReviewedCriteria.
     */
    public void copyContentReviewedCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) 
        throws PersistenceException, ValidationException {
        
        ContentReviewedCriteria criteriaTarget = new ContentReviewedCriteria();
        criteriaTarget.setRuleId(ruleIdTarget);
        criteriaTarget.setReviewedContentId(((ContentReviewedCriteria)criteriaSource).getReviewedContentId());
        _persistCriteria.persist(criteriaTarget);
    }
    
    public void copyGradeCompletedCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) 
        throws PersistenceException, ValidationException 
    {
        GradeCompletedCriteria criteriaTarget = new GradeCompletedCriteria();
        criteriaTarget.setRuleId(ruleIdTarget);
        criteriaTarget.setOutcomeDefinitionId(((GradeCompletedCriteria)criteriaSource).getOutcomeDefinitionId());
        _persistCriteria.persist(criteriaTarget);
    }
    
    public void copyGradeRangeCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) 
        throws PersistenceException, ValidationException 
    {
        GradeRangeCriteria criteriaTarget = new GradeRangeCriteria();
        criteriaTarget.setRuleId(ruleIdTarget);
        // The outcome id is read through the GradeCompletedCriteria cast, as in
        // getDependencyIsValid, and the bounds through the GradeRangeCriteria cast.
        criteriaTarget.setOutcomeDefinitionId(((GradeCompletedCriteria)criteriaSource).getOutcomeDefinitionId());
        criteriaTarget.setMinScore(((GradeRangeCriteria)criteriaSource).getMinScore());
        criteriaTarget.setMaxScore(((GradeRangeCriteria)criteriaSource).getMaxScore());
        _persistCriteria.persist(criteriaTarget);
    }
    
    /**
     * The new ACL criterion is validated and persisted first, so that it has an id for the copied
     * predicates to reference in setCriteriaId.
     */
    public void copyACLCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) 
        throws PersistenceException, ValidationException 
    {
        ACLCriteria criteriaTarget = new ACLCriteria();
        criteriaTarget.setRuleId(ruleIdTarget);
        criteriaTarget.validate();
        _persistCriteria.persist(criteriaTarget);
        
        // Each user predicate of the source is duplicated under the new criterion and validated
        // before it is saved.
        List<ACLUserPredicate> lACLUser = _loaderACLUser.loadByCriteriaId(criteriaSource.getId());
        if(!lACLUser.isEmpty()) {
            Iterator<ACLUserPredicate> iterACLUser = lACLUser.iterator();
            while(iterACLUser.hasNext()) {
                ACLUserPredicate aclUserSource = iterACLUser.next();
                ACLUserPredicate aclUserTarget = new ACLUserPredicate();
                aclUserTarget.setCriteriaId(criteriaTarget.getId());
                aclUserTarget.setUserId(aclUserSource.getUserId());
                aclUserTarget.validate();
                _persistACLUser.persist(aclUserTarget);
            }
        }
        
        // Group predicates are copied the same way. Institution role predicates are read by the
        // other methods but are not copied here.
        List<ACLGroupPredicate> lACLGroup = _loaderACLGroup.loadByCriteriaId(criteriaSource.getId());
        if(!lACLGroup.isEmpty()) {
            Iterator<ACLGroupPredicate> iterACLGroup = lACLGroup.iterator();
            while(iterACLGroup.hasNext()) {
                ACLGroupPredicate aclGroupSource = iterACLGroup.next();
                ACLGroupPredicate aclGroupTarget = new ACLGroupPredicate();
                aclGroupTarget.setCriteriaId(criteriaTarget.getId());
                aclGroupTarget.setGroupId(aclGroupSource.getGroupId());
                aclGroupTarget.validate();
                _persistACLGroup.persist(aclGroupTarget);
            }
        }
    }
    
    /**
     * This function sets up a date criteria for the current rule.  If a criteria
     * id is provided than that criteria will be updated
     * @param idRule The id of the current rule
     * @param idCriteria The id of the criteria to update (can be null)
     * @param calStartDate The start date for the date criteria
     * @param calEndDate The end date for the date criteria
     */
    public void setDateCriteria(Id idRule, Id idCriteria, Calendar calStartDate, Calendar calEndDate) 
        throws PersistenceException, KeyNotFoundException, ValidationException {
        //create criteria
        DateRangeCriteria dateCriteria = null;
        // A non-null id updates the stored criterion, which must be a DateRangeCriteria, and a
        // null id creates a new one.
        if (idCriteria != null)
            dateCriteria = (DateRangeCriteria)_loaderCriteria.loadById(idCriteria);
        else
            dateCriteria = new DateRangeCriteria();

        // Both bounds are overwritten with whatever is passed, so passing null clears a stored
        // bound before validate runs.
        dateCriteria.setStartDate(calStartDate);
        dateCriteria.setEndDate(calEndDate);
        
        dateCriteria.setRuleId(idRule);
        dateCriteria.validate();
        _persistCriteria.persist(dateCriteria);
    }

    /**
     * Saves a grade rule either as attempt-only (GradeCompletedCriteria) or as a score range
     * (GradeRangeCriteria). When an existing criterion is of the other kind, it is deleted and a
     * new record is created, so the caller's criterion id no longer exists after the switch.
     */
    public void setGradeCriteria(
        Id idRule, 
        Id idCriteria, 
        Id idOutcomeDef, 
        boolean bIsAttemptOnly, 
        boolean bIsSingleGrade,
        String strSingleGradeCompare, 
        String strSingleGradeValue, 
        String strMaxValue, 
        String strMinValue) 
        throws PersistenceException, KeyNotFoundException, ValidationException 
    {
        //create criteria
        if (bIsAttemptOnly) {
            GradeCompletedCriteria gcCriteria = null;
            if (idCriteria != null) {
                AvailabilityCriteria criteria = _loaderCriteria.loadById(idCriteria);
                // Switching from range to attempt-only deletes the range record first, since one
                // stored record cannot change its subclass.
                if(criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_RANGE) {
                    _persistCriteria.deleteById(criteria.getId());
                    gcCriteria = new GradeCompletedCriteria();
                } else {
                    gcCriteria = (GradeCompletedCriteria)criteria;
                }
            } else {
                gcCriteria = new GradeCompletedCriteria();
            }
            gcCriteria.setOutcomeDefinitionId(idOutcomeDef);
            gcCriteria.setRuleId(idRule);
            _persistCriteria.persist(gcCriteria);
            
        } else { 
            GradeRangeCriteria grCriteria = null;
            if (idCriteria != null) {
                AvailabilityCriteria criteria = _loaderCriteria.loadById(idCriteria);
                // The reverse switch, from attempt-only to range, also deletes and recreates the
                // record.
                if(criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_COMPLETED) {
                    _persistCriteria.deleteById(criteria.getId());
                    grCriteria = new GradeRangeCriteria();
                } else {
                    grCriteria = (GradeRangeCriteria)criteria;
                }
                // Both bounds are cleared before the new ones are applied. Otherwise a
                // single-grade save that sets only one bound would keep a stale bound from an
                // earlier save.
                grCriteria.setMinScore(null);
                grCriteria.setMaxScore(null);
            } else {
                grCriteria = new GradeRangeCriteria();
            }
            grCriteria.setOutcomeDefinitionId(idOutcomeDef);
            grCriteria.setRuleId(idRule);
            
            // In single-grade mode, "lessthan" sets only max, "greaterthan" sets only min, and
            // "equalto" sets both. For example, equalto 75 stores min 75 and max 75. Any other
            // compare string sets neither bound. A non-numeric value throws NumberFormatException,
            // and a null one throws NullPointerException.
            if(bIsSingleGrade) {
                Float fBoundValue = new Float(strSingleGradeValue);
                if("lessthan".equalsIgnoreCase(strSingleGradeCompare) || "equalto".equalsIgnoreCase(strSingleGradeCompare))
                    grCriteria.setMaxScore(fBoundValue); 
                if("greaterthan".equalsIgnoreCase(strSingleGradeCompare) || "equalto".equalsIgnoreCase(strSingleGradeCompare))
                    grCriteria.setMinScore(fBoundValue);
            }
            else {
                // Range mode parses and stores both bounds, with the same parse exceptions.
                // Nothing here checks that min is at most max.
                Float fBoundMinValue = new Float(strMinValue);
                Float fBoundMaxValue = new Float(strMaxValue);
                grCriteria.setMaxScore(fBoundMaxValue);
                grCriteria.setMinScore(fBoundMinValue);
            }
            _persistCriteria.persist(grCriteria);
        }
    }
    
    /**
     * Points a new or existing reviewed-content criterion at the given content. An existing one
     * must be a ContentReviewedCriteria.
     */
    public void setContentReviewedCriteria(Id idRule, Id idCriteria, Id idContent) 
        throws PersistenceException, KeyNotFoundException, ValidationException 
    {
        //create criteria
        ContentReviewedCriteria reviewedCriteria=null;
        if (idCriteria != null) 
            reviewedCriteria = (ContentReviewedCriteria)_loaderCriteria.loadById(idCriteria);
        else 
            reviewedCriteria = new ContentReviewedCriteria();

        reviewedCriteria.setReviewedContentId(idContent);
        reviewedCriteria.setRuleId(idRule);
        _persistCriteria.persist(reviewedCriteria);

        // Runs after the criterion is saved. The content is switched to reviewable, and it is
        // persisted only when the flag was off, which saves a write when it is already set.
        Content courseDoc = (Content) _loaderContent.loadById(idContent);
        
        if( !courseDoc.getIsReviewable() ) {
            courseDoc.setIsReviewable(true);
            _contentPersister.persist(courseDoc);
        }
    }
    
    /**
     * Syncs group predicates against the user's choice. Selected groups without a predicate get
     * one, and unselected groups that have one lose it. Groups in neither set are left alone.
     */
    public void setACLGroupCriteria(Id idCriteria, Set<Group> setSelectedGroups, Set<Group> setUnselectedGroups) 
        throws PersistenceException, KeyNotFoundException, ValidationException {
        
        List<ACLGroupPredicate> listOldGroupPredicates = _loaderACLGroup.loadByCriteriaId(idCriteria);
        
        Iterator<ACLGroupPredicate> iterOldOldGroupPredicates = listOldGroupPredicates.iterator();
        
        // The snapshot of existing group ids is taken before any change, so a group in both sets
        // gets added and is not removed in the same call.
        ArrayList<Id> listOldGroupIds = new ArrayList<Id>();
         
        while(iterOldOldGroupPredicates.hasNext()) {
            listOldGroupIds.add(iterOldOldGroupPredicates.next().getGroupId());
        }
        
        Iterator<Group> selGroupsItr = setSelectedGroups.iterator();
        Group courseGroup;

        while(selGroupsItr.hasNext()) {
            courseGroup = (Group)selGroupsItr.next();
            // contains relies on Id.equals and scans the list, so the cost grows with the product
            // of the set size and the existing predicate count.
            if(!listOldGroupIds.contains(courseGroup.getId())) {
                ACLGroupPredicate newACLGroupPredicate = new ACLGroupPredicate();
                newACLGroupPredicate.setGroupId(courseGroup.getId());
                newACLGroupPredicate.setCriteriaId(idCriteria);
                _persistACLGroup.persist(newACLGroupPredicate);
            }
        }

        Iterator<Group> unselGroupsItr = setUnselectedGroups.iterator();
        while(unselGroupsItr.hasNext()) {
            courseGroup = (Group)unselGroupsItr.next();
            if(listOldGroupIds.contains(courseGroup.getId())) {
                // The predicate is reloaded by criterion and group id to obtain its own id, which
                // deleteById needs.
                ACLGroupPredicate aclGP = (ACLGroupPredicate) _loaderACLGroup.loadByCriteriaIdAndGroupId(idCriteria, courseGroup.getId());
                _persistACLGroup.deleteById(aclGP.getId());
            }
        }

    }
    
    public void setACLPortalRoleCriteria(Id idRule, Id idCriteria, Set setSelectedRoles, Set setUnSelectedRoles) {   
    }
}
