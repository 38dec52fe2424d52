/*
 * Element and attribute names for the XML form of a user, shared as constants with implementing
 * classes and extending the common set in CommonXmlDef. Interface fields are implicitly public,
 * static and final, so the explicit modifiers change nothing. The values are the literal tag text,
 * so changing one changes the XML that code using these constants writes or looks for.
 */
package blackboard.persist.user.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Constant interface for XML tags used in persistence operations for the User class.
 * 
 */
public interface UserXmlDef extends CommonXmlDef
{
  /**
   * Element names here are upper case, while the two attribute names at the end are lower case.
   */
  final static String STR_XML_ADDRESS = "ADDRESS";

  final static String STR_XML_BATCHUID = "BATCHUID";

  final static String STR_XML_BIRTH = "BIRTH";

  final static String STR_XML_BUSINESS1 = "BUSINESS1";

  final static String STR_XML_BUSINESS2 = "BUSINESS2";

  final static String STR_XML_BUSINESSFAX = "BUSINESSFAX";

  final static String STR_XML_CARD_NUMBER = "CARDNUMBER";

  final static String STR_XML_CITY = "CITY";

  final static String STR_XML_COMPANY = "COMPANY";

  final static String STR_XML_COUNTRY = "COUNTRY";

  final static String STR_XML_DEPARTMENT = "DEPARTMENT";

  final static String STR_XML_EDUCATIONLEVEL = "EDUCATIONLEVEL";

  final static String STR_XML_EMAILADDRESS = "EMAILADDRESS";

  final static String STR_XML_FAMILY = "FAMILY";

  final static String STR_XML_GENDER = "GENDER";

  final static String STR_XML_GIVEN = "GIVEN";

  final static String STR_XML_HOME1 = "HOME1";

  final static String STR_XML_HOME2 = "HOME2";

  final static String STR_XML_HOMEFAX = "HOMEFAX";

  /**
   * INSTITUTIONROLE and PORTALROLEID are separate constants with different tag text; neither
   * stands in for the other.
   */
  final static String STR_XML_INSTITUTIONROLE = "INSTITUTIONROLE";

  final static String STR_XML_PORTALROLEID = "PORTALROLEID";

  final static String STR_XML_ISINFOPUBLIC = "ISINFOPUBLIC";

  final static String STR_XML_JOBTITLE = "JOBTITLE";

  final static String STR_XML_LOCALE = "LOCALE";

  final static String STR_XML_MIDDLE = "MIDDLE";

  final static String STR_XML_MOBILE = "MOBILE";

  final static String STR_XML_NAMES = "NAMES";

  final static String STR_XML_PASSWORD = "PASSWORD";

  final static String STR_XML_PHONES = "PHONES";

  final static String STR_XML_REGISTRY = "REGISTRY";

  final static String STR_XML_REGISTRYENTRY = "REGISTRYENTRY";

  final static String STR_XML_SETTINGS = "SETTINGS";
  
  final static String STR_XML_SHOWADDCONTACTINFO = "SHOWADDCONTACTINFO";

  final static String STR_XML_SHOWADDRESSINFO = "SHOWADDRESSINFO";

  final static String STR_XML_SHOWEMAILINFO = "SHOWEMAILINFO";
  
  final static String STR_XML_SHOWWORKINFO = "SHOWWORKINFO";
  
  final static String STR_XML_STATE = "STATE";

  /**
   * STREET, STREET1 and STREET2 are three distinct tags.
   */
  final static String STR_XML_STREET = "STREET";

  final static String STR_XML_STREET1 = "STREET1";

  final static String STR_XML_STREET2 = "STREET2";

  final static String STR_XML_STUDENTID = "STUDENTID";

  final static String STR_XML_SYSTEMROLE = "SYSTEMROLE";

  final static String STR_XML_TITLE = "TITLE";

  /**
   * USER and USERS follow the same singular and plural naming as USERROLE and USERROLES in
   * UserRoleXmlDef.
   */
  final static String STR_XML_USER = "USER";

  final static String STR_XML_USERNAME = "USERNAME";

  final static String STR_XML_USERS = "USERS";

  final static String STR_XML_WEBPAGE = "WEBPAGE";

  final static String STR_XML_ZIPCODE = "ZIPCODE";

  /**
   * UserRoleXmlDef declares these two attribute names with the same values; a type implementing
   * both interfaces must qualify them, since Java treats the simple names as ambiguous.
   */
  final static String STR_XML_ATTR_KEY = "key";

  final static String STR_XML_ATTR_VALUE = "value";
}
