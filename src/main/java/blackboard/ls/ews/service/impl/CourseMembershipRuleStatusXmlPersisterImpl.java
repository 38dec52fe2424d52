/*
 * Writes rule status objects as DOM elements in the layout the XML loader reads back: ids,
 * satisfied flag, status value and a DATES block. persist changes its argument, replacing the
 * membership and rule ids with the values persistMappedId returns. persistList wraps each
 * converted item under one NOTIFICATIONSTATUSES element.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.service.CourseMembershipRuleStatusXmlPersister;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseMembershipRuleStatusXmlPersisterImpl extends
		BaseXmlPersister implements CourseMembershipRuleStatusXmlPersister,
		CourseMembershipRuleStatusXmlDef {
	public CourseMembershipRuleStatusXmlPersisterImpl() {
	}

	public Element persist(CourseMembershipRuleStatus obj, Document doc)
			throws PersistenceException {
		Element rootElement = XmlUtil.buildElement(doc, STR_XML_NOTIFICATIONSTATUS, null);
		persistId(obj, rootElement);
		
		Element cmiElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_COURSEMEMBERSHIPID, null);
		// The object's own membership id is overwritten with whatever persistMappedId returns, so
		// callers see their object modified after persisting.
		obj.setCourseMembershipId(persistMappedId(obj.getCourseMembershipId(), cmiElement, "value"));

		Element ruleIdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_RULEID, null);
		obj.setRuleId(persistMappedId(obj.getRuleId(), ruleIdElement, "value"));
		
		// The satisfied flag is written by enum name, which the loader's valueOf parses back; it
		// must be non-null, since name() is called on it.
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULESATISFIED, obj.getRuleSatisfied().name());
		XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULESTATUSVALUE, obj.getStatusValue());
		
		// DATES is always written, even though the loader treats it as optional.
		Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
		XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_LASTNOTIFIEDDATE, XmlUtil.formatDate(obj.getLastNotifiedDate()));
		
		return rootElement;
	}

	public Element persistList(List<CourseMembershipRuleStatus> list,
			Document doc) throws PersistenceException {
		// Items keep list order; an empty list gives an empty NOTIFICATIONSTATUSES element.
		Element rootElement = doc.createElement(STR_XML_NOTIFICATIONSTATUSES);
		for (CourseMembershipRuleStatus child : list) {
			rootElement.appendChild(persist(child, doc));
		}
		return rootElement;
	}
}
