/*
 * Helpers for copying availability rules: they build a unique title for the copy, copy one
 * criterion to a target rule according to its type, and tell basic rules from advanced ones. The
 * constructor loads the locale and the avlrule and common resource bundles once.
 * getNextSafeRuleName depends on the avlrule bundle. copyCriteria works through
 * AvailabilityCriteriaUtil, and the static getIsBasicRule works through the criteria loader;
 * neither reads instance state.
 */
package blackboard.data.content.avlrule;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Iterator;
import java.util.List;

public class AvailabilityRuleUtil {

	BbResourceBundle _bundleAvlRule = null;
	BbResourceBundle _bundleCommon = null;
	BbLocale _locale = null;
	/**
	 * Holds any exception thrown by the constructor, so that getNextSafeRuleName can attach it as
	 * the cause when the avlrule bundle is missing.
	 */
	private Exception _initFailure = null;
	
	/**
	 * Failures are printed and kept, so the bundles may stay null and getNextSafeRuleName
	 * then reports the kept failure.
	 */
	public AvailabilityRuleUtil(){
		try{
	    	_locale = LocaleManagerFactory.getInstance().getLocale();
	    	_bundleAvlRule = BundleManagerFactory.getInstance().getBundle("avlrule");
	    	_bundleCommon = BundleManagerFactory.getInstance().getBundle("common");
		}catch(Exception e){
			e.printStackTrace();
			_initFailure = e;
		}
	}
	
	/**
	 * Dispatches on the criterion's rule type rather than its class, because GradeRangeCriteria is
	 * a subclass of GradeCompletedCriteria. A type that matches none of the five branches copies
	 * nothing and raises no error.
	 */
	public void copyCriteria(AvailabilityCriteria criteriaSource, Id ruleIdTarget) throws PersistenceException, ValidationException{
		AvailabilityCriteriaUtil acUtil = AvailabilityCriteriaUtil.getInstance();
		if(criteriaSource.getRuleType() == AvailabilityCriteria.RuleType.DATE_RANGE){
			acUtil.copyDateCriteria(criteriaSource, ruleIdTarget);
		}
		else if(criteriaSource.getRuleType() == AvailabilityCriteria.RuleType.CONTENT_REVIEWED){
			acUtil.copyContentReviewedCriteria(criteriaSource, ruleIdTarget);
		}
		else if(criteriaSource.getRuleType() == AvailabilityCriteria.RuleType.GRADE_COMPLETED){
			acUtil.copyGradeCompletedCriteria(criteriaSource, ruleIdTarget);
		}
		else if(criteriaSource.getRuleType() == AvailabilityCriteria.RuleType.GRADE_RANGE){
			acUtil.copyGradeRangeCriteria(criteriaSource, ruleIdTarget);
		}
		else if(criteriaSource.getRuleType() == AvailabilityCriteria.RuleType.ACL){
			acUtil.copyACLCriteria(criteriaSource, ruleIdTarget);
		}
	}

	public String getNextSafeRuleName(String ruleNameCurrent, Id contentId) throws PersistenceException, KeyNotFoundException {
		/*
		 * Establish  a safe copy name for a rule.
		 */
		if (_bundleAvlRule == null) {
			throw new IllegalStateException("Resource bundle avlrule could not be loaded", _initFailure);
		}
		// The first candidate formats the label with an empty argument. Later candidates put "
		// (n)" into that same slot.
		String strLCopyOf = _bundleAvlRule.getString("rule.copyof.label", new String[]{""});
		String safeDestName = strLCopyOf + " " + ruleNameCurrent;
		
		AvailabilityRuleDbLoader loaderRule = AvailabilityRuleDbLoader.Default.getInstance();
		List<AvailabilityRule> llRules = loaderRule.loadByContentId(contentId);
		
		// If the content has no rules, the first candidate is returned without any check.
		// Otherwise each pass compares the candidate with every title, ignoring case, and a clash
		// raises count. For example, if both the first candidate and the " (1)" candidate are
		// taken, two passes fail and the " (2)" candidate is returned.
		if (llRules.isEmpty() == false) {
			boolean bSafeFound = false;
			int count = 0;
			while (bSafeFound == false) {
				Iterator<AvailabilityRule> iterRules = llRules.iterator();
				boolean bMatch = false;
				while (iterRules.hasNext()) {
					AvailabilityRule rule = iterRules.next();
					if (safeDestName.equalsIgnoreCase(rule.getTitle())) {
						bMatch = true;
					}
				}
				if (bMatch == false) {
					bSafeFound = true;
				} else {
					count = count + 1;
					safeDestName = _bundleAvlRule.getString("rule.copyof.label", new String[]{" (" + count + ")"}) + " " + ruleNameCurrent;
				}
			}
		}
		return safeDestName;
	}

	public static boolean getIsBasicRule(Id ruleId) throws PersistenceException, KeyNotFoundException{
		// An 'Advanced' rule has multiples (> 1) of any single criteria kind.
		
		AvailabilityCriteriaDbLoader loaderCriteria = AvailabilityCriteriaDbLoader.Default.getInstance();
		List<AvailabilityCriteria> llCriteria = loaderCriteria.loadByRuleId(ruleId);
		
		int iContentReviewedCount = 0;
		int iDateRangeCount = 0;
		// Grade-completed and grade-range criteria share this one counter, so one of each makes
		// the rule advanced. For example, one date range, one grade completed and one grade range
		// give a gradebook count of 2, and the method returns false.
		int iGradebookCount = 0;
		int iACLCount = 0;
		
		if(llCriteria.isEmpty() == false) {
			Iterator<AvailabilityCriteria> iterCriteria = llCriteria.iterator();
			while(iterCriteria.hasNext()) {
				
				AvailabilityCriteria criteria = iterCriteria.next();
				if(criteria.getRuleType() == AvailabilityCriteria.RuleType.ACL) {
					iACLCount++;
				}
				else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.CONTENT_REVIEWED){
					iContentReviewedCount++;
				}
				else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.DATE_RANGE){
					iDateRangeCount++;
				}
				else if(criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_COMPLETED ||
						criteria.getRuleType() == AvailabilityCriteria.RuleType.GRADE_RANGE){
					iGradebookCount++;
				}
			}
			boolean bDatesOK = true;
			boolean bMembershipsOK = true;
			boolean bReviewContentOK = true;
			boolean bGradesOK = true;
			
			boolean bRuleIsBasic = false;
			
			if(iDateRangeCount > 1)
				bDatesOK = false;
			if(iACLCount > 1)
				bMembershipsOK = false;
			if(iContentReviewedCount > 1)
				bReviewContentOK = false;
			if(iGradebookCount > 1)
				bGradesOK = false;
			
			bRuleIsBasic = bDatesOK && bMembershipsOK && bReviewContentOK && bGradesOK;
			return bRuleIsBasic;
		}
		
		return true; //no criteria set
	}
}
