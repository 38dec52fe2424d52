/*
 * Rebuilds rule status objects from XML laid out with the shared tag names. load maps one
 * NOTIFICATIONSTATUS element to an object. loadList collects each NOTIFICATIONSTATUS child of a
 * NOTIFICATIONSTATUSES element. The InputStream overloads parse a document and hand its root
 * element on. Related ids are parsed through the persistence manager's container, using the
 * target's data type.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.CourseMembershipRuleStatusXmlLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CourseMembershipRuleStatusXmlLoaderImpl extends BaseXmlLoader implements
		CourseMembershipRuleStatusXmlLoader, CourseMembershipRuleStatusXmlDef {
	public CourseMembershipRuleStatusXmlLoaderImpl() {
	}

	public CourseMembershipRuleStatus load(Element rootElement)
			throws IllegalArgumentException, PersistenceException {
		// A wrong root is rejected with the offending element name as the exception message.
		if (!rootElement.getNodeName().equals(STR_XML_NOTIFICATIONSTATUS)) {
			throw new IllegalArgumentException(rootElement.getNodeName());
		}

		CourseMembershipRuleStatus obj = new CourseMembershipRuleStatus();
		obj.setId(loadId(obj.getDataType(), rootElement));

		// Load the course membership id
		String strCmId = XmlUtil.getValueElementValue(rootElement,
				STR_XML_COURSEMEMBERSHIPID);
		// The membership id is parsed with the CourseMembership data type and the rule id with the
		// NotificationRule data type, so each Id carries the type of the record it refers to.
		obj.setCourseMembershipId(XmlUtil.parseId(this._pm.getContainer(),
				CourseMembership.DATA_TYPE, strCmId));

		// Load the rule id
		String strNrId = XmlUtil.getValueElementValue(rootElement,
				STR_XML_RULEID);
		obj.setRuleId(XmlUtil.parseId(this._pm.getContainer(),
				NotificationRule.DATA_TYPE, strNrId));

		String ruleSatisfied = XmlUtil.getValueElementValue(rootElement,
				STR_XML_RULESATISFIED);
		try
		{
		// Enum valueOf accepts only the exact constant name, so a value that differs only in case
		// also lands in the catch.
		obj.setRuleSatisfied(CourseMembershipRuleStatus.RuleSatisfied.valueOf(ruleSatisfied));
		} catch (Exception e)
		{
			// a missing or unknown value leaves the field unset
		}

		String ruleStatusValue = XmlUtil.getValueElementValue(rootElement,
				STR_XML_RULESTATUSVALUE);
		obj.setStatusValue(ruleStatusValue);

		// The DATES wrapper is optional; when it is absent, the last-notified date is never set.
		Element datesElement = XmlUtil.getFirstNamedElement(rootElement,
				"DATES", false);
		if (datesElement != null)
		{
			obj.setLastNotifiedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement,
					STR_XML_LASTNOTIFIEDDATE), null));
		}
		
		return obj;
	}

	public CourseMembershipRuleStatus load(InputStream is)
			throws IllegalArgumentException, PersistenceException {
		// Every failure, including the IllegalArgumentException that load throws for a wrong root,
		// reaches callers of this overload as a PersistenceException carrying a localized message
		// from the common bundle.
		try {
			return load(XmlUtil.createDocFromInputStream(is)
					.getDocumentElement());
		} catch (Exception e) {
			BbResourceBundle bundle = BundleManagerFactory.getInstance()
					.getBundle("common");
			throw new PersistenceException(
					bundle.getString("common.error.parse.input.stream"), e);
		}
	}

	public List<CourseMembershipRuleStatus> loadList(Element rootElement)
			throws IllegalArgumentException, PersistenceException {
		if (!rootElement.getNodeName().equals(STR_XML_NOTIFICATIONSTATUSES)) {
			throw new IllegalArgumentException();
		}
		List<CourseMembershipRuleStatus> list = new ArrayList<CourseMembershipRuleStatus>();
		NodeList childList = rootElement.getChildNodes();
		// Only direct children are examined. Text nodes and elements with other names are skipped,
		// and document order is kept.
		for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
			Node childNode = childList.item(nLoop);
			if ((childNode instanceof Element)
					&& childNode.getNodeName().equals(STR_XML_NOTIFICATIONSTATUS)) {
				list.add(load((Element) childNode));
			}
		}
		return list;
	}

	public List<CourseMembershipRuleStatus> loadList(InputStream is)
			throws IllegalArgumentException, PersistenceException {
		try {
			return loadList(XmlUtil.createDocFromInputStream(is)
					.getDocumentElement());
		} catch (Exception e) {
			BbResourceBundle bundle = BundleManagerFactory.getInstance()
					.getBundle("common");
			throw new PersistenceException(
					bundle.getString("common.error.parse.input.stream"), e);
		}
	}
}
