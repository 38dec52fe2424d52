/*
 * Writes NotificationRule objects into a DOM document. persist builds one NOTIFICATIONRULE element
 * whose children hold the name, the enum fields as constant names, the rule value, the mapped rule
 * item id, the availability flag and the last refresh date. persistList puts one such element per
 * rule under a NOTIFICATIONRULES element.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.service.NotificationRuleXmlPersister;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NotificationRuleXmlPersisterImpl extends BaseXmlPersister implements NotificationRuleXmlPersister, NotificationRuleXmlDef
{
  public Element persist(NotificationRule obj, Document doc) throws PersistenceException
  {    
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_NOTIFICATIONRULE, null);
    persistId(obj, rootElement);
    
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_NAME, obj.getName());
    // name() writes the constant's declared name, and a null rule type, comparator type or attempt
    // selection throws NullPointerException.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_TYPE, obj.getRuleType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_VALUE, obj.getRuleValue());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_RULE_CMP_TYPE, obj.getRuleComparatorType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_ATTEMPT_SELECTION, obj.getAttemptSelection().name());
    Element refdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_RULE_ITEM_ID, null);
    Id mappedId = persistMappedId(obj.getRuleItemId(), refdElement, "id");
    // The mapped id is written back onto the rule, so persisting also changes the caller's object.
    obj.setRuleItemId(mappedId);
    
    // FLAGS, ISAVAILABLE and DATES are literal names that do not come from NotificationRuleXmlDef.
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
	XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.isAvailable()));
    
    // Persist the dates -- LASTREFRESHDATE
    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_LAST_REFRESH_DATE, XmlUtil.formatDate(obj.getLastRefreshDate()));
    
    return rootElement;
  }
  
  public Element persistList(List<NotificationRule> list, Document doc) throws PersistenceException
  {    
    // createElement does not attach the element to doc, so the caller must append it, and an empty
    // list gives an empty NOTIFICATIONRULES element.
    Element rootElement = doc.createElement(STR_XML_NOTIFICATIONRULES);
    for (NotificationRule child : list)
    {      
      rootElement.appendChild(this.persist(child, doc));
    }
    return rootElement;
  } 
}
