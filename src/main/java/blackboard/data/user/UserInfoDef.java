package blackboard.data.user;

import blackboard.data.BbObjectDef;

/**
 * The definition interface for UserInfo data objects.
 */
public interface UserInfoDef extends BbObjectDef
{

	/**
	* A string value that represents the title.
	*/
	public static final String TITLE = "Title";


	/**
	* A string value that represents the given name.
	*/
	public static final String GIVEN_NAME = "GivenName";


	/**
	* A string value that represents the middle name.
	*/
	public static final String MIDDLE_NAME = "MiddleName";


	/**
	* A string value that represents the family name.
	*/
	public static final String FAMILY_NAME = "FamilyName";


	/**
	* A string value that represents the other name.
	*/
	public static final String OTHER_NAME = "OtherName";


	/**
	* A string value that represents the suffix.
	*/
	public static final String SUFFIX = "Suffix";


	/**
	* A string value that represents the email address.
	*/
	public static final String EMAIL_ADDRESS = "Email";


	/**
	* A string value that represents the job title.
	*/
	public static final String JOB_TITLE = "JobTitle";


	/**
	* A string value that represents the department.
	*/
	public static final String DEPARTMENT = "Department";


	/**
	* A string value that represents the company.
	*/
	public static final String COMPANY = "Company";


	/**
	* A string value that represents the first line of the street address.
	*/
	public static final String STREET_1 = "Street1";


	/**
	* A string value that represents the second line of the street address.
	*/
	public static final String STREET_2 = "Street2";


	/**
	* A string value that represents the city.
	*/
	public static final String CITY = "City";


	/**
	* A string value that represents the state.
	*/
	public static final String STATE = "State";


	/**
	* A string value that represents the zip code.
	*/
	public static final String ZIP_CODE = "ZipCode";


	/**
	* A string value that represents the country.
	*/
	public static final String COUNTRY = "Country";


	/**
	* A string value that represents the first business phone number.
	*/
	public static final String BUSINESS_PHONE_1 = "BusinessPhone1";


	/**
	* A string value that represents another business phone number.
	*/
	public static final String BUSINESS_PHONE_2 = "BusinessPhone2";


	/**
	* A string value that represents a home phone number.
	*/
	public static final String HOME_PHONE_1 = "HomePhone1";


	/**
	* A string value that represents another home phone number.
	*/
	public static final String HOME_PHONE_2 = "HomePhone2";


	/**
	* A string value that represents the mobile phone.
	*/
	public static final String MOBILE_PHONE = "MobilePhone";


	/**
	* A string value that represents the business fax number.
	*/
	public static final String BUSINESS_FAX = "BusinessFax";


	/**
	* A string value that represents the home fax number.
	*/
	public static final String HOME_FAX = "HomeFax";


	/**
	* A string value that represents the web page.
	*/
	public static final String WEB_PAGE = "WebPage";


	
}
