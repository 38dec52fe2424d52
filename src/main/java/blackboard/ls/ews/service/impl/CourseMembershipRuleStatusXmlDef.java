/*
 * Element names shared by the rule status XML loader and persister. Both implement this interface
 * so they can use the constants unqualified and stay in step on tag names.
 */
package blackboard.ls.ews.service.impl;

import blackboard.persist.impl.CommonXmlDef;

public interface CourseMembershipRuleStatusXmlDef extends CommonXmlDef
{
    public static final String STR_XML_NOTIFICATIONSTATUS = "NOTIFICATIONSTATUS";
    public static final String STR_XML_NOTIFICATIONSTATUSES = "NOTIFICATIONSTATUSES";

    public static final String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";
    public static final String STR_XML_RULEID = "RULEID";
    public static final String STR_XML_RULESATISFIED = "RULESATISFIED";
    public static final String STR_XML_RULESTATUSVALUE = "RULESTATUSVALUE";
    public static final String STR_XML_LASTNOTIFIEDDATE = "LASTNOTIFIEDDATE";
}
