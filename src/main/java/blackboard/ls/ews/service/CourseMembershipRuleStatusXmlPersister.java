/*
 * Declares how course-membership rule status records are written to XML: each method takes the
 * target DOM Document and returns an Element, for one record or a whole list, and may reject input
 * with ValidationException.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface CourseMembershipRuleStatusXmlPersister extends Persister
{
	
	public static final String TYPE = "CourseMembershipRuleStatusXmlPersister";
	
	public Element persist(CourseMembershipRuleStatus cmrs, Document doc) throws ValidationException, PersistenceException;
	
	public Element persistList(List<CourseMembershipRuleStatus> cmrsList, Document doc) throws ValidationException, PersistenceException;
	
}
