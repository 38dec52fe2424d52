/*
 * String constants naming each mapped property of AddressBookEntry, used as the def value of its
 * @Column annotations.
 */
package blackboard.data.addressbook;

public interface AddressBookEntryDef {
	/**
	 * Each value serves as a property name, so changing one changes the def that
	 * AddressBookEntry's column mapping carries.
	 */
	public static final String USER_ID               = "userId";
	public static final String TITLE                 = "title";
	public static final String FIRST_NAME            = "firstName";
	public static final String MIDDLE_NAME           = "middleName";
	/**
	 * LAST_NAME and EMAIL are also the defString values of AddressBookEntryFilter.SearchKey, so
	 * editing either alters what filters search on.
	 */
	public static final String LAST_NAME             = "lastName";
	public static final String EMAIL                 = "email";
	public static final String JOB_TITLE             = "jobTitle";
	public static final String COMPANY               = "company";
	public static final String DEPARTMENT            = "department";
	public static final String STREET_ONE            = "streetOne";
	public static final String STREET_TWO            = "streetTwo";
	public static final String CITY                  = "city";
	public static final String STATE                 = "state";
	public static final String ZIP_CODE              = "zipCode";
	public static final String COUNTRY               = "country";
	public static final String BUSINESS_PHONE_ONE    = "businessPhoneOne";
	public static final String BUSINESS_PHONE_TWO    = "businessPhoneTwo";
	public static final String HOME_PHONE_ONE        =	"homePhoneOne";
	public static final String HOME_PHONE_TWO        =	"homePhonetwo";
	public static final String MOBILE_PHONE          = "mobilePhone";
	public static final String BUSINESS_FAX          = "businessFax";
	public static final String WEBPAGE               = "webpage";
	

}
