/*
 * Persistent address-book record mapped by annotations onto the "addressbook" table, where each
 * field's @Column gives its database column and, through def, a property name taken from
 * AddressBookEntryDef. The owner is held as _userId, which refers to a User. Apart from the static
 * DATA_TYPE accessor, the methods are plain reads and writes of these fields, and equality rests
 * only on the inherited Id.
 */
package blackboard.data.addressbook;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Represents a single entry in a users addressbook.
 */
@Table("addressbook")
public class AddressBookEntry extends AbstractIdentifiable  
{
 
    /**
     * Built from this class once and shared by every instance; getDATA_TYPE hands back this same
     * object.
     */
    public static final DataType DATA_TYPE = new DataType(AddressBookEntry.class);
    
    @Column(value = "users_pk1", def = AddressBookEntryDef.USER_ID)
    @RefersTo(User.class)
    private Id _userId;
    
    /**
     * multiByte = true is set here and on most text columns below; only email and webpage leave it
     * at its default.
     */
    @Column(
        value     = "title",
        def       = AddressBookEntryDef.TITLE,
        multiByte = true)
    private String _title;
    
    @Column(
    	value = "firstname"
    	,	def = AddressBookEntryDef.FIRST_NAME
    	,	multiByte = true
    )
    private String _firstName;
    
    @Column(
        	value = "middlename"
        	,	def = AddressBookEntryDef.MIDDLE_NAME
        	,	multiByte = true
        )
    private String _middleName;
    
    @Column(
    	value = "lastname"
    	,	def = AddressBookEntryDef.LAST_NAME
    	,	multiByte = true
    )
    private String _lastName;
    
    /**
     * Email is mapped without the multiByte flag, one of three columns, with users_pk1 and
     * webpage, that omit it.
     */
    @Column(
        value = "email"
      , def = AddressBookEntryDef.EMAIL
  )
  private String _email;
    
    @Column(
    	value = "job_title"
    	,	def = AddressBookEntryDef.JOB_TITLE
    	,	multiByte = true
    )
    private String _jobTitle;
    
    @Column(
    	value = "company"
    	,	def = AddressBookEntryDef.COMPANY
    	,	multiByte = true
    )
    private String _company;
    
    
    @Column(
    	value = "department"
    	,	def = AddressBookEntryDef.DEPARTMENT
    	,	multiByte = true
    )
    private String _department;
    
    @Column(
    	value = "street_1"
    	,	def = AddressBookEntryDef.STREET_ONE
    	,	multiByte = true
    )
    private String _streetOne;
    
    @Column(
    	value = "street_2"
    	,	def = AddressBookEntryDef.STREET_TWO
    	,	multiByte = true
    )
    private String _streetTwo;
    
    @Column(
    	value = "city"
    	,	def = AddressBookEntryDef.CITY
    	,	multiByte = true
    )
    private String _city;

    @Column(
    	value = "state"
    	,	def = AddressBookEntryDef.STATE
    	,	multiByte = true
    )
    private String _state;
    
    @Column(
    	value = "zip_code"
    	,	def = AddressBookEntryDef.ZIP_CODE
    	,	multiByte = true
    )
    private String _zipCode;
    
    @Column(
    	value = "country"
    	,	def = AddressBookEntryDef.COUNTRY
    	,	multiByte = true
    )
    private String _country;
    
    
    /**
     * Business phones map to b_phone_1 and b_phone_2; the home phones below follow the same
     * pattern with h_phone_1 and h_phone_2.
     */
    @Column(
    	value = "b_phone_1"
    	,	def = AddressBookEntryDef.BUSINESS_PHONE_ONE
    	,	multiByte = true
    )
    private String _businessPhoneOne;
    
    @Column(
    	value = "b_phone_2"
    	,	def = AddressBookEntryDef.BUSINESS_PHONE_TWO
    	,	multiByte = true
    )
    private String _businessPhoneTwo;
    
    
    @Column(
    	value = "h_phone_1"
    	,	def = AddressBookEntryDef.HOME_PHONE_ONE
    	,	multiByte = true
    )
    private String _homePhoneOne;
    
    @Column(
    	value = "h_phone_2"
    	,	def = AddressBookEntryDef.HOME_PHONE_TWO
    	,	multiByte = true
    )
    private String _homePhoneTwo;
    
    
    /**
     * Only one mobile number exists: field _mobilePhoneOne, column m_phone, with def constant
     * MOBILE_PHONE whose value is "mobilePhone" rather than the field name.
     */
    @Column(
    	value = "m_phone"
    	,	def = AddressBookEntryDef.MOBILE_PHONE
    	,	multiByte = true
    )
    private String _mobilePhoneOne;
    
    
    @Column(
    	value = "b_fax"
    	,	def = AddressBookEntryDef.BUSINESS_FAX
    	,	multiByte = true
    )
    private String _businessFax;
    
    
    @Column(
    	value = "webpage"
    	,	def = AddressBookEntryDef.WEBPAGE
    )
    private String _webpage;
  
    
    /**
     * 
     * @return Contextual DataType
     */
    public static DataType getDATA_TYPE() {
      // Static, so callers reach the type without an instance; it returns the shared DATA_TYPE
      // rather than creating a new one.
      return DATA_TYPE;
    }
    
	/**
	 * The accessors that follow only read or assign their field, with no trimming, validation or
	 * null substitution, so a null set here comes back as null.
	 */
	public String getBusinessFax() {
		return _businessFax;
	}
	public void setBusinessFax(String businessFax) {
		_businessFax = businessFax;
	}
	public String getBusinessPhoneOne() {
		return _businessPhoneOne;
	}
	public void setBusinessPhoneOne(String businessPhoneOne) {
		_businessPhoneOne = businessPhoneOne;
	}
	public String getBusinessPhoneTwo() {
		return _businessPhoneTwo;
	}
	public void setBusinessPhoneTwo(String businessPhoneTwo) {
		_businessPhoneTwo = businessPhoneTwo;
	}
	public String getCity() {
		return _city;
	}
	public void setCity(String city) {
		_city = city;
	}
	public String getCompany() {
		return _company;
	}
	public void setCompany(String company) {
		_company = company;
	}
	public String getCountry() {
		return _country;
	}
	public void setCountry(String country) {
		_country = country;
	}
	public String getDepartment() {
		return _department;
	}
	public void setDepartment(String department) {
		_department = department;
	}
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		_email = email;
	}
	public String getFirstName() {
		return _firstName;
	}
	public void setFirstName(String firstName) {
		_firstName = firstName;
	}
	public String getHomePhoneOne() {
		return _homePhoneOne;
	}
	public void setHomePhoneOne(String homePhoneOne) {
		_homePhoneOne = homePhoneOne;
	}
	public String getHomePhoneTwo() {
		return _homePhoneTwo;
	}
	public void setHomePhoneTwo(String homePhoneTwo) {
		_homePhoneTwo = homePhoneTwo;
	}
	public String getJobTitle() {
		return _jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		_jobTitle = jobTitle;
	}
	public String getLastName() {
		return _lastName;
	}
	public void setLastName(String lastName) {
		_lastName = lastName;
	}
	public String getMiddleName() {
        return _middleName;
    }
    public void setMiddleName(String middleName) {
        _middleName = middleName;
    }
    public String getMobilePhoneOne() {
		return _mobilePhoneOne;
	}
	public void setMobilePhoneOne(String mobilePhoneOne) {
		_mobilePhoneOne = mobilePhoneOne;
	}
	public String getState() {
		return _state;
	}
	public void setState(String state) {
		_state = state;
	}
	public String getStreetOne() {
		return _streetOne;
	}
	public void setStreetOne(String streetOne) {
		_streetOne = streetOne;
	}
	public String getStreetTwo() {
		return _streetTwo;
	}
	public void setStreetTwo(String streetTwo) {
		_streetTwo = streetTwo;
	}
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}
	/**
	 * Returns the owning user's Id as last set, the value mapped to users_pk1.
	 */
	public Id getUserId() {
		return _userId;
	}
	public void setUserId(Id userId) {
		_userId = userId;
	}
	public String getWebpage() {
		return _webpage;
	}
	public void setWebpage(String webpage) {
		_webpage = webpage;
	}
	public String getZipCode() {
		return _zipCode;
	}
	public void setZipCode(String zipCode) {
		_zipCode = zipCode;
	}
	
	/**
	 * Two entries are equal when the other object is an AddressBookEntry, subclasses included,
	 * whose getId() equals this one's. Names, addresses and owner are ignored, so an edited copy
	 * still equals the entry it came from.
	 */
	@Override
	public boolean equals(Object obj) {
        return obj instanceof AddressBookEntry &&
               ((AddressBookEntry) obj).getId().equals(getId());
    }
}
