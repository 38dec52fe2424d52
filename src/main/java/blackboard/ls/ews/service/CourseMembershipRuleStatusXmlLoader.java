/*
 * Declares how course-membership rule status records are read from XML, as one record or a list,
 * from either a DOM Element or a raw InputStream. Every method declares IllegalArgumentException.
 * Unlike the database interfaces, it has no Default factory, only the TYPE key.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

public interface CourseMembershipRuleStatusXmlLoader extends Loader
{
	
	public static final String TYPE = "CourseMembershipRuleStatusXmlLoader";
	
	public CourseMembershipRuleStatus load(Element element) throws IllegalArgumentException, PersistenceException;
	
	public CourseMembershipRuleStatus load(InputStream is) throws IllegalArgumentException, PersistenceException;
	
	public List<CourseMembershipRuleStatus> loadList(Element element) throws IllegalArgumentException, PersistenceException;
	
	public List<CourseMembershipRuleStatus> loadList(InputStream is) throws IllegalArgumentException, PersistenceException;

}
