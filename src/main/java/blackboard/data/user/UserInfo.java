package blackboard.data.user;

import blackboard.data.AttributePermission;
import blackboard.data.BbObject;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.constraints.Length;

/**
 * Represents additional user information. 
 * <br>This object contains detailed contact information for a user.
 */

public abstract class UserInfo extends BbObject
{
	/**
	 * Fixed so that serialized UserInfo objects stay readable across compatible changes to the
	 * class; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4216323194162604172L;
	/**
	 * Every getter in this class checks this one read permission and every setter checks
	 * _setPersonalInfo. There is no per-field permission, so whoever may read one contact field
	 * may read all of them.
	 */
	protected AttributePermission _getPersonalInfo = new AttributePermission("User.PersonalInfo","get");
	/**
	 * The write permission shares the name User.PersonalInfo with the read one and differs only in
	 * its action string.
	 */
	protected AttributePermission _setPersonalInfo = new AttributePermission("User.PersonalInfo","set");
	/**
	 * Package-private, so only code in this package can switch checking on. While it is false, no
	 * accessor calls SecurityUtil.
	 */
	boolean _checkPerms;
	
	{
		// Checking starts off, and nothing in this class sets it to true. Permissions are enforced
		// only after other code turns the flag on.
		_checkPerms = false;
	}
	
	/**
	 * Creates a UserInfo object with default values.
	 */
	public UserInfo()
	{
		// All 24 UserInfoDef keys are stored as null up front, so every key exists from
		// construction. A new field needs its key added here as well as its accessor pair. The
		// constructor writes to _bbAttributes directly rather than through the setters, so no
		// permission check runs while the object is built.
		_bbAttributes.setString(UserInfoDef.TITLE, null);
		_bbAttributes.setString(UserInfoDef.GIVEN_NAME, null);
		_bbAttributes.setString(UserInfoDef.MIDDLE_NAME, null);
		_bbAttributes.setString(UserInfoDef.FAMILY_NAME, null);
		_bbAttributes.setString(UserInfoDef.OTHER_NAME, null);
		_bbAttributes.setString(UserInfoDef.SUFFIX, null);
		_bbAttributes.setString(UserInfoDef.EMAIL_ADDRESS, null);
		_bbAttributes.setString(UserInfoDef.JOB_TITLE, null);
		_bbAttributes.setString(UserInfoDef.DEPARTMENT, null);
		_bbAttributes.setString(UserInfoDef.COMPANY, null);
		_bbAttributes.setString(UserInfoDef.STREET_1, null);
		_bbAttributes.setString(UserInfoDef.STREET_2, null);
		_bbAttributes.setString(UserInfoDef.CITY, null);
		_bbAttributes.setString(UserInfoDef.STATE, null);
		_bbAttributes.setString(UserInfoDef.ZIP_CODE, null);
		_bbAttributes.setString(UserInfoDef.COUNTRY, null);
		_bbAttributes.setString(UserInfoDef.BUSINESS_PHONE_1, null);
		_bbAttributes.setString(UserInfoDef.BUSINESS_PHONE_2, null);
		_bbAttributes.setString(UserInfoDef.HOME_PHONE_1, null);
		_bbAttributes.setString(UserInfoDef.HOME_PHONE_2, null);
		_bbAttributes.setString(UserInfoDef.MOBILE_PHONE, null);
		_bbAttributes.setString(UserInfoDef.BUSINESS_FAX, null);
		_bbAttributes.setString(UserInfoDef.HOME_FAX, null);
		_bbAttributes.setString(UserInfoDef.WEB_PAGE, null);
	}

			
				
	/**
	 * This method returns the title.
	 * 
	  * @return The title.
	 */
	@Length(max = 100, message="user.column.title.length")
	public String getTitle()
	{
		// The permission check runs before the attribute is read, so with checking on, no value is
		// returned without passing it. The 100-character limit is declared on the getter only;
		// setTitle stores a string of any length, and an over-long value is caught only where the
		// @Length constraint is evaluated.
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.TITLE);
	}




				
	/**
	 * This method sets the title.
	 * 
	 * @param strTitle The title.
	 * 
	 */
	public void setTitle(String strTitle)
	{
		// Null is accepted and stored as is, matching the constructor's default. Every setter has
		// this shape: the write permission is checked first, then the value replaces whatever was
		// stored under the key.
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.TITLE, strTitle);
	}




				
	/**
	 * This method returns the given name.
	 * 
	  * @return The given name.
	 */
	@Length(max = 100, message="user.column.givenname.length")
	public String getGivenName()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// Given, middle, family and other names each carry their own 100-character limit. A full
		// name split across all four can therefore hold up to 400 characters.
		return _bbAttributes.getSafeString(UserInfoDef.GIVEN_NAME);
	}




				
	/**
	 * This method sets the given name.
	 * 
	 * @param strGivenName The given name.
	 * 
	 */
	public void setGivenName(String strGivenName)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.GIVEN_NAME, strGivenName);
	}




				
	/**
	 * This method returns the middle name.
	 * 
	  * @return The middle name.
	 */
	@Length(max = 100, message="user.column.middlename.length")
	public String getMiddleName()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.MIDDLE_NAME);
	}




				
	/**
	 * This method sets the middle name.
	 * 
	 * @param strMiddleName The middle name.
	 * 
	 */
	public void setMiddleName(String strMiddleName)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.MIDDLE_NAME, strMiddleName);
	}




				
	/**
	 * This method returns the family name.
	 * 
	  * @return The family name.
	 */
	@Length(max = 100, message="user.column.familyname.length")
	public String getFamilyName()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.FAMILY_NAME);
	}




				
	/**
	 * This method sets the family name.
	 * 
	 * @param strFamilyName The family name.
	 * 
	 */
	public void setFamilyName(String strFamilyName)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.FAMILY_NAME, strFamilyName);
	}




				
	/**
	 * This method returns the other name.
	 * 
	  * @return The other name.
	 */
	@Length(max = 100, message="user.column.othername.length")
	public String getOtherName()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.OTHER_NAME);
	}




				
	/**
	 * This method sets the other name.
	 * 
	 * @param strOtherName The other name.
	 * 
	 */
	public void setOtherName(String strOtherName)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.OTHER_NAME, strOtherName);
	}




				
	/**
	 * This method returns the suffix.
	 * 
	  * @return The suffix.
	 */
	@Length(max = 100, message="user.column.suffix.length")
	public String getSuffix()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.SUFFIX);
	}




				
	/**
	 * This method sets the suffx.
	 * 
	 * @param strSuffix The suffix.
	 * 
	 */
	public void setSuffix(String strSuffix)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.SUFFIX, strSuffix);
	}




				
	/**
	 * This method returns the e-mail address.
	 * 
	  * @return The e-mail address.
	 */
	@Length(max = 100, message="user.column.email.length")
	public String getEmailAddress()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// Only the length is constrained, at 100 characters for the whole address. No address
		// format is checked here.
		return _bbAttributes.getSafeString(UserInfoDef.EMAIL_ADDRESS);
	}




				
	/**
	 * This method sets the e-mail address.
	 * 
	 * @param strEmailAddress The e-mail address.
	 * 
	 */
	public void setEmailAddress(String strEmailAddress)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.EMAIL_ADDRESS, strEmailAddress);
	}




				
	/**
	 * This method returns the job title.
	 * 
	  * @return The job title.
	 */
	@Length(max = 100, message="user.column.jobtitle.length")
	public String getJobTitle()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.JOB_TITLE);
	}




				
	/**
	 * This method sets the job title.
	 * 
	 * @param strJobTitle The job title.
	 * 
	 */
	public void setJobTitle(String strJobTitle)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.JOB_TITLE, strJobTitle);
	}




				
	/**
	 * This method returns the department.
	 * 
	  * @return The department.
	 */
	@Length(max = 100, message="user.column.department.length")
	public String getDepartment()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.DEPARTMENT);
	}




				
	/**
	 * This method sets the department.
	 * 
	 * @param strDepartment The department.
	 * 
	 */
	public void setDepartment(String strDepartment)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.DEPARTMENT, strDepartment);
	}




				
	/**
	 * This method returns the company.
	 * 
	  * @return The company.
	 */
	@Length(max = 100, message="user.column.company.length")
	public String getCompany()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.COMPANY);
	}




				
	/**
	 * This method sets the company.
	 * 
	 * @param strCompany The company.
	 * 
	 */
	public void setCompany(String strCompany)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.COMPANY, strCompany);
	}




				
	/**
	 * This method returns the first line of the street address.
	 * 
	  * @return The first line of the street address.
	 */
	@Length(max = 100, message="user.column.street1.length")
	public String getStreet1()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// Each street line has its own 100-character limit, so the two lines together can hold up
		// to 200 characters of address.
		return _bbAttributes.getSafeString(UserInfoDef.STREET_1);
	}




				
	/**
	 * This method sets the first line of the street address.
	 * 
	 * @param strStreet1 The first line of the street address.
	 * 
	 */
	public void setStreet1(String strStreet1)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.STREET_1, strStreet1);
	}




				
	/**
	 * This method returns the second line of the street address.
	 * 
	  * @return The second line of the street address.
	 */
	@Length(max = 100, message="user.column.street2.length")
	public String getStreet2()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.STREET_2);
	}




				
	/**
	 * This method sets the second line of the street address.
	 * 
	 * @param strStreet2 The second line of the street address.
	 * 
	 */
	public void setStreet2(String strStreet2)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.STREET_2, strStreet2);
	}




				
	/**
	 * This method returns the city.
	 * 
	  * @return The city.
	 */
	@Length(max = 50, message="user.column.city.length")
	public String getCity()
	{
		// City, state, zip code, country and all phone and fax fields use a 50-character limit.
		// That is half the 100 allowed for names, address lines, organisation fields and the web
		// page.
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.CITY);
	}




				
	/**
	 * This method sets the city.
	 * 
	 * @param strCity The city.
	 * 
	 */
	public void setCity(String strCity)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.CITY, strCity);
	}




				
	/**
	 * This method returns the state.
	 * 
	 * @return The state.
	 */
	@Length(max = 50, message="user.column.state.length")
	public String getState()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.STATE);
	}




				
	/**
	 * This method sets the state.
	 * 
	 * @param strState The state.
	 * 
	 */
	public void setState(String strState)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.STATE, strState);
	}




				
	/**
	 * This method returns the zip code.
	 * 
	 * @return The zip code.
	 */
	@Length(max = 50, message="user.column.zipcode.length")
	public String getZipCode()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// The zip code is kept as a string, so leading zeros and letters are preserved. Its limit
		// is 50 characters, like the other location fields.
		return _bbAttributes.getSafeString(UserInfoDef.ZIP_CODE);
	}




				
	/**
	 * This method sets the zip code.
	 * 
	 * @param strZipCode The zip code.
	 * 
	 */
	public void setZipCode(String strZipCode)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.ZIP_CODE, strZipCode);
	}




				
	/**
	 * This method returns the country.
	 * 
	 * @return The country.
	 */
	@Length(max = 50, message="user.column.country.length")
	public String getCountry()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.COUNTRY);
	}




	/**
	 * This method sets the country.
	 * 
	 * @param strCountry The country.
	 * 
	 */
	public void setCountry(String strCountry)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.COUNTRY, strCountry);
	}




	/**
	 * This method returns the business phone number.
	 * 
	 * @return The business phone number.
	 */
	@Length(max = 50, message="user.column.businessphone1.length")
	public String getBusinessPhone1()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// Two business and two home numbers are kept under separate keys. Each is limited to 50
		// characters on its own, so up to 100 characters of business numbers can be stored in
		// total.
		return _bbAttributes.getSafeString(UserInfoDef.BUSINESS_PHONE_1);
	}




	/**
	 * This method sets the business phone number.
	 * 
	 * @param strBusinessPhone1 The business phone number.
	 * 
	 */
	public void setBusinessPhone1(String strBusinessPhone1)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.BUSINESS_PHONE_1, strBusinessPhone1);
	}




	/**
	 * This method returns another business phone number.
	 * 
	 * @return The business phone number.
	 */
	@Length(max = 50, message="user.column.businessphone2.length")
	public String getBusinessPhone2()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.BUSINESS_PHONE_2);
	}




	/**
	 * This method sets another business phone number.
	 * 
	 * @param strBusinessPhone2 The business phone number.
	 * 
	 */
	public void setBusinessPhone2(String strBusinessPhone2)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.BUSINESS_PHONE_2, strBusinessPhone2);
	}




	/**
	 * This method returns a home phone number.
	 * 
	 * @return The home phone number.
	 */
	@Length(max = 50, message="user.column.homephone1.length")
	public String getHomePhone1()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.HOME_PHONE_1);
	}




	/**
	 * This method sets a home phone number.
	 * 
	 * @param strHomePhone1 The home phone number.
	 * 
	 */
	public void setHomePhone1(String strHomePhone1)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.HOME_PHONE_1, strHomePhone1);
	}




	/**
	 * This method returns another home phone number.
	 * 
	 * @return The home phone number.
	 */
	@Length(max = 50, message="user.column.homephone2.length")
	public String getHomePhone2()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.HOME_PHONE_2);
	}




	/**
	 * This method sets another home phone number.
	 * 
	 * @param strHomePhone2 The home phone number.
	 * 
	 */
	public void setHomePhone2(String strHomePhone2)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.HOME_PHONE_2, strHomePhone2);
	}




	/**
	 * This method returns the mobile phone number.
	 * 
	 * @return The mobile phone number.
	 */
	@Length(max = 50, message="user.column.mobilephone.length")
	public String getMobilePhone()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// There is only one mobile number, with the same 50-character limit as each of the other
		// phone fields.
		return _bbAttributes.getSafeString(UserInfoDef.MOBILE_PHONE);
	}




	/**
	 * This method sets the mobile phone number.
	 * 
	 * @param strMobilePhone The mobile phone number.
	 * 
	 */
	public void setMobilePhone(String strMobilePhone)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.MOBILE_PHONE, strMobilePhone);
	}




	/**
	 * This method returns the business fax number.
	 * 
	 * @return The business fax number.
	 */
	@Length(max = 50, message="user.column.businessfax.length")
	public String getBusinessFax()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// The business and home fax numbers are independent keys, each limited to 50 characters.
		return _bbAttributes.getSafeString(UserInfoDef.BUSINESS_FAX);
	}




	/**
	 * This method sets the business fax number.
	 * 
	 * @param strBusinessFax The business fax number.
	 * 
	 */
	public void setBusinessFax(String strBusinessFax)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.BUSINESS_FAX, strBusinessFax);
	}




	/**
	 * This method returns the home fax number.
	 * 
	  * @return The home fax number.
	 */
	@Length(max = 50, message="user.column.homefax.length")
	public String getHomeFax()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		return _bbAttributes.getSafeString(UserInfoDef.HOME_FAX);
	}




	/**
	 * This method sets the home fax number.
	 * 
	 * @param strHomeFax The home fax number.
	 * 
	 */
	public void setHomeFax(String strHomeFax)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.HOME_FAX, strHomeFax);
	}




	/**
	 * This method returns the web page.
	 * 
	 * @return The web page.
	 */
	@Length(max = 100, message="user.column.webpage.length")
	public String getWebPage()
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_getPersonalInfo);
		}
		// The web page returns to the 100-character limit. It is stored as a plain string and is
		// not checked as a URL here.
		return _bbAttributes.getSafeString(UserInfoDef.WEB_PAGE);
	}




	/**
	 * This method sets the web page.
	 * 
	 * @param strWebPage The web page.
	 * 
	 */
	public void setWebPage(String strWebPage)
	{
		if(_checkPerms){
			SecurityUtil.checkPermission(_setPersonalInfo);
		}
		_bbAttributes.setString(UserInfoDef.WEB_PAGE, strWebPage);
	}






	
}
