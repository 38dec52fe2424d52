/*
 * A second, separate set of user XML tag names. Several constants share a name with UserXmlDef but
 * hold different text: STR_XML_ZIPCODE is "CODE" here against "ZIPCODE" there, and
 * STR_XML_EDUCATIONLEVEL is "EDUCATION_LEVEL" against "EDUCATIONLEVEL". The two interfaces must
 * not be mixed for one document.
 */
package blackboard.persist.user.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Many names also appear in UserXmlDef, for example STR_XML_CITY, so a type implementing both must
 * qualify them.
 */
public interface UserXmlDef_Bb5x extends CommonXmlDef
  {
  final static String STR_XML_ADDRESSES = "ADDRESSES";

  /**
   * The constant name differs from UserXmlDef, but the text "BIRTH" is the same as its
   * STR_XML_BIRTH.
   */
  final static String STR_XML_BIRTHDATE = "BIRTH";

  final static String STR_XML_BUSINESS = "BUSINESS";

  final static String STR_XML_CITY = "CITY";

  final static String STR_XML_COMPANY = "COMPANY";

  final static String STR_XML_COUNTRY = "COUNTRY";

  final static String STR_XML_DATA = "DATA";

  final static String STR_XML_DEPARTMENT = "DEPARTMENT";

  final static String STR_XML_EDUCATIONLEVEL = "EDUCATION_LEVEL";

  final static String STR_XML_EMAIL = "EMAIL";

  final static String STR_XML_EXTERNALMEDIAPATH = "EXTERNAL_MEDIA_PATH";

  final static String STR_XML_FAMILY = "FAMILY";

  final static String STR_XML_FAX = "FAX";

  final static String STR_XML_GIVEN = "GIVEN";

  final static String STR_XML_HASADDRESS = "HASADDRESS";

  final static String STR_XML_HASEMAIL = "HASEMAIL";

  final static String STR_XML_HASPHONE = "HASPHONE";

  final static String STR_XML_HASWORK = "HASWORK";

  final static String STR_XML_INFORMATIONLEVEL = "INFORMATION_LEVEL";

  final static String STR_XML_ISPUBLIC = "ISPUBLIC";

  final static String STR_XML_JOBTITLE = "JOBTITLE";

  final static String STR_XML_LOGINID = "LOGINID";

  final static String STR_XML_MIDDLE = "MIDDLE";

  final static String STR_XML_MOBILE = "MOBILE";

  final static String STR_XML_NAMES = "NAMES";

  final static String STR_XML_PASSPHRASE = "PASSPHRASE";

  final static String STR_XML_PHONE1 = "PHONE1";

  final static String STR_XML_PHONE2 = "PHONE2";

  final static String STR_XML_POSTAL = "POSTAL";

  final static String STR_XML_PRIVATE = "PRIVATE";

  final static String STR_XML_SEX = "SEX";

  final static String STR_XML_STATE = "STATE";

  final static String STR_XML_STREET1 = "STREET1";

  final static String STR_XML_STREET2 = "STREET2";

  final static String STR_XML_STUDENTID = "STUDENTID";

  final static String STR_XML_TITLE = "TITLE";

  final static String STR_XML_USER = "USER";

  final static String STR_XML_USERLEVEL = "USER_LEVEL";

  /**
   * The text "USER_ROLE" has an underscore, unlike "USERROLE" in UserRoleXmlDef, so one cannot be
   * matched with the other.
   */
  final static String STR_XML_USERROLE = "USER_ROLE";

  final static String STR_XML_USERS = "USERS";

  final static String STR_XML_VOICE = "VOICE";

  final static String STR_XML_WWW = "WWW";

  /**
   * The constant is named ZIPCODE, but the tag text is "CODE".
   */
  final static String STR_XML_ZIPCODE = "CODE";
  }
