/*
 * Names of the XML elements and attribute used when notification rules are written out. The
 * persister inherits them by implementing this interface, alongside the names from CommonXmlDef.
 */
package blackboard.ls.ews.service.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface NotificationRuleXmlDef extends CommonXmlDef
{
  /**
   * NOTIFICATIONRULE wraps one rule, NOTIFICATIONRULES the whole list.
   */
  String STR_XML_NOTIFICATIONRULE = "NOTIFICATIONRULE";
  String STR_XML_NOTIFICATIONRULES = "NOTIFICATIONRULES";
  String STR_XML_NAME = "NAME";
  String STR_XML_RULE_TYPE = "RULETYPE";
  String STR_XML_RULE_VALUE = "RULEVALUE";
  String STR_XML_RULE_CMP_TYPE = "RULECOMPARATORTYPE";
  String STR_XML_ATTEMPT_SELECTION = "ATTEMPTSELECTION";
  String STR_XML_RULE_ITEM_ID = "RULEITEMID";
  String STR_XML_LAST_REFRESH_DATE = "LASTREFRESHDATE";
  /**
   * An attribute name, lowercase unlike the element names.
   */
  String STR_XML_ATTR_VALUE = "value";
}
