package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.platform.LicenseComponent;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.platform.validation.constraints.Length;

import java.util.Calendar;
import java.util.List;

/**
 * User persist operation.
 *
 * Fields marked "Required" are mapped as not nullable.
 */
public class UserPersistOperation extends NodeAssociablePersistOperation
{
  /**
   * Creates an instance of UserPersistOperation.
   */
  public UserPersistOperation()
  {
    // The operation name is taken from the class's simple name, "UserPersistOperation", so
    // renaming the class changes the name handed to the superclass.
    super(UserPersistOperation.class.getSimpleName());
  }

  /**
   * Overridden to attach a not-set check to the data source batch id. The field itself is mapped
   * as required for insert but not as non-nullable.
   */
  @Override
  @IsValueSet(message = "di.error.dataSourceId.isSet", bundle = "data_integration")
  public SettableValue<String> getDataSourceBatchUid()
  {
    // Getters return the field's own SettableValue holder, not a copy, so setting a value on the
    // returned holder changes this operation directly.
    return _dataSourceBatchUid;
  }

  /**
   * User username field.
   * "Required".
   *
   * @return user username field.
   */
  @IsValueSet(message = "di.error.username.isSet", bundle = "data_integration")
  @Length(max = 50, message = "user.column.username.length", bundle = "user")
  public SettableValue<String> getUsername()
  {
    // The username is mapped as unique and required for insert. It is limited to 50 characters,
    // half the limit of the name fields.
    return _username;
  }

  /**
   * User first name field.
   * "Required".
   *
   * @return user first name field
   */
  @IsValueSet(message = "di.error.firstName.isSet", bundle = "data_integration")
  @Length(max = 100, message = "user.column.givenname.length", bundle = "user")
  public SettableValue<String> getFirstName()
  {
    // First and last name carry both a not-set check and a 100-character limit. Middle name has
    // only the limit, so it may be left unset.
    return _firstName;
  }

  /**
   * User middle name field.
   *
   * @return user middle name field
   */
  @Length(max = 100, message = "user.column.middlename.length", bundle = "user")
  public SettableValue<String> getMiddleName()
  {
    return _middleName;
  }

  /**
   * User last name field.
   * "Required".
   *
   * @return user last name field
   */
  @IsValueSet(message = "di.error.lastName.isSet", bundle = "data_integration")
  @Length(max = 100, message = "user.column.familyname.length", bundle = "user")
  public SettableValue<String> getLastName()
  {
    return _lastName;
  }

  /**
   * User password field.
   * "Required".
   *
   * @return user password field.
   */
  @IsValueSet(message = "di.error.password.isSet", bundle = "data_integration")
  @Length(max = 50, message = "user.column.password.length", bundle = "user")
  public SettableValue<String> getPassword()
  {
    // The 50-character limit is checked on the password value as supplied, and the encrypt type
    // field plays no part in that check.
    return _password;
  }

  /**
   * User password encrypt type field.
   *
   * @return user password encrypt type field.
   */
  public SettableValue<String> getPasswordEncryptType()
  {
    // No constraint is declared here, so any string, or no value, passes the annotation checks.
    return _passwordEncryptType;
  }

  /**
   * User email field.
   *
   * @return user email field
   */
  @Length(max = 100, message = "user.column.email.length", bundle = "user")
  public SettableValue<String> getEmail()
  {
    return _email;
  }

  /**
   * User gender field.
   * "Required".
   *
   * @return user gender field.
   */
  public SettableValue<User.Gender> getGender()
  {
    // Gender is mapped as non-nullable, but no not-set check is declared on this getter, unlike
    // username or password.
    return _gender;
  }

  /**
   * User other name field.
   *
   * @return user other name field.
   */
  @Length(max = 100, message = "user.column.othername.length", bundle = "user")
  public SettableValue<String> getOtherName()
  {
    return _otherName;
  }

  /**
   * User suffix field.
   *
   * @return user suffix field.
   */
  @Length(max = 100, message = "user.column.suffix.length", bundle = "user")
  public SettableValue<String> getSuffix()
  {
    return _suffix;
  }

  /**
   * User education level field.
   *
   * @return user education level field.
   */
  public SettableValue<User.EducationLevel> getEducationLevel()
  {
    return _educationLevel;
  }

  /**
   * User birth date field.
   *
   * @return user birth date field.
   */
  public SettableValue<Calendar> getBirthdate()
  {
    // Birth date is a Calendar with no declared constraint, so any date, or no value, passes the
    // annotations here.
    return _birthdate;
  }

  /**
   * User title field.
   *
   * @return user title field.
   */
  @Length(max = 100, message = "user.column.title.length", bundle = "user")
  public SettableValue<String> getTitle()
  {
    return _title;
  }

  /**
   * User student identifier field.
   *
   * @return user student identifier field.
   */
  @Length(max = 100, message = "user.column.studentid.length", bundle = "user")
  public SettableValue<String> getStudentId()
  {
    return _studentId;
  }

  /**
   * User job title field.
   *
   * @return user job title field.
   */
  @Length(max = 100, message = "user.column.jobtitle.length", bundle = "user")
  public SettableValue<String> getJobTitle()
  {
    return _jobTitle;
  }

  /**
   * User department field.
   *
   * @return user department field.
   */
  @Length(max = 100, message = "user.column.department.length", bundle = "user")
  public SettableValue<String> getDepartment()
  {
    return _department;
  }

  /**
   * User company field.
   *
   * @return user company field.
   */
  @Length(max = 100, message = "user.column.company.length", bundle = "user")
  public SettableValue<String> getCompany()
  {
    return _company;
  }

  /**
   * User street 1 field.
   *
   * @return user street 1 field.
   */
  @Length(max = 100, message = "user.column.street1.length", bundle = "user")
  public SettableValue<String> getStreet1()
  {
    return _street1;
  }

  /**
   * User street 2 field.
   *
   * @return user street 2 field.
   */
  @Length(max = 100, message = "user.column.street2.length", bundle = "user")
  public SettableValue<String> getStreet2()
  {
    return _street2;
  }

  /**
   * User state field.
   *
   * @return user state field.
   */
  @Length(max = 50, message = "user.column.state.length", bundle = "user")
  public SettableValue<String> getState()
  {
    // State, zip code, city and country are limited to 50 characters, while the street and name
    // fields allow 100.
    return _state;
  }

  /**
   * User zipCode field.
   *
   * @return user zipCode field.
   */
  @Length(max = 50, message = "user.column.zipcode.length", bundle = "user")
  public SettableValue<String> getZipCode()
  {
    return _zipCode;
  }

  /**
   * User city field.
   *
   * @return user city field.
   */
  @Length(max = 50, message = "user.column.city.length", bundle = "user")
  public SettableValue<String> getCity()
  {
    return _city;
  }

  /**
   * User country field.
   *
   * @return user country field.
   */
  @Length(max = 50, message = "user.column.country.length", bundle = "user")
  public SettableValue<String> getCountry()
  {
    return _country;
  }

  /**
   * User business phone 1 field.
   *
   * @return user business phone 1 field.
   */
  @Length(max = 50, message = "user.column.businessphone1", bundle = "user")
  public SettableValue<String> getBusinessPhone1()
  {
    return _businessPhone1;
  }

  /**
   * User business phone 2 field.
   *
   * @return user business phone 2 field.
   */
  @Length(max = 50, message = "user.column.businessphone2", bundle = "user")
  public SettableValue<String> getBusinessPhone2()
  {
    return _businessPhone2;
  }

  /**
   * User home phone 1 field.
   *
   * @return user home phone 1 field.
   */
  @Length(max = 50, message = "user.column.homephone1.length", bundle = "user")
  public SettableValue<String> getHomePhone1()
  {
    // Every phone and fax field is limited to 50 characters.
    return _homePhone1;
  }

  /**
   * User home phone 2 field.
   *
   * @return user home phone 2 field.
   */
  @Length(max = 50, message = "user.column.homephone2.length", bundle = "user")
  public SettableValue<String> getHomePhone2()
  {
    return _homePhone2;
  }

  /**
   * User mobile phone field.
   *
   * @return user mobile phone field.
   */
  @Length(max = 50, message = "user.column.mobilephone.length", bundle = "user")
  public SettableValue<String> getMobilePhone()
  {
    return _mobilePhone;
  }

  /**
   * User business fax field.
   *
   * @return user business fax field.
   */
  @Length(max = 50, message = "user.column.businessfax.length", bundle = "user")
  public SettableValue<String> getBusinessFax()
  {
    return _businessFax;
  }

  /**
   * User home fax field.
   *
   * @return user home fax field.
   */
  @Length(max = 50, message = "user.column.homefax.length", bundle = "user")
  public SettableValue<String> getHomeFax()
  {
    return _homeFax;
  }

  /**
   * User web page field.
   *
   * @return user web page field.
   */
  @Length(max = 100, message = "user.column.webpage.length", bundle = "user")
  public SettableValue<String> getWebPage()
  {
    return _webPage;
  }

  /**
   * User row status field.
   * "Required".
   *
   * @return user row status field.
   */
  public SettableValue<Boolean> getRowStatus()
  {
    // Row status and avail status are Boolean holders mapped as non-nullable, with no not-set
    // check declared on their getters.
    return _rowStatus;
  }

  /**
   * User avail status field.
   * "Required".
   *
   * @return user avail status field.
   */
  public SettableValue<Boolean> getAvailStatus()
  {
    return _availStatus;
  }

  /**
   * User primary institution role field.
   * "Required".
   *
   * @return user primary institution role field.
   */
  public SettableValue<String> getPrimaryInstitutionRole()
  {
    // The mapping for the primary role names the ENTERPRISE_PORTAL license component and is
    // non-nullable. No not-set or length check is declared on this getter.
    return _primaryInstitutionRole;
  }

  /**
   * User secondary institution roles field.
   *
   * @return user secondary institution roles field.
   */
  public SettableValue<List<String>> getSecondaryInstRoles()
  {
    // The secondary roles are a list of strings held in one holder, and their mapping names the
    // same license component as the primary role. No constraint limits the list or its entries.
    return _secondaryInstRoles;
  }

  /**
   * User system role field.
   *
   * @return user system role field.
   */
  public SettableValue<String> getSystemRole()
  {
    // System role is mapped as non-nullable but names no license component, and no check is
    // declared on its getter.
    return _systemRole;
  }

  /**
   * Sets the parent nodes.
   *
   * @param parentNodeList Mappable attribute.
   */
  @Override
  public void setParentNodeList(SettableValue<List<String>> parentNodeList)
  {
    // The whole holder is replaced rather than its value set, so a holder obtained earlier from
    // getParentNodeList no longer belongs to this operation. A null argument is stored as is and
    // is later returned by the getter.
    this._parentNodeList = parentNodeList;
  }

  /**
   * Gets the list of parent nodes.
   *
   * @return the list of parent nodes.
   */
  @Override
  public SettableValue<List<String>> getParentNodeList()
  {
    return _parentNodeList;
  }

  @Override
  public void execute(Log l)
  {
    // All work is delegated to the handler created with this instance. Each operation has its own
    // handler, and execute and validate share it.
    _handler.handleOperation(this, l);
  }

  @Override
  public List<ValidationWarning> validate()
  {
    // The warning list comes straight from the handler, and this class adds no checks of its own
    // here.
    return _handler.validateOperation(this);
  }

  /**
   * Operation handler.
   */
  private UserPersistOperationHandler _handler = new UserPersistOperationHandler();

  /**
   * Service data source batch id.
   */
  @Attribute(
      value = "dataSourceBatchUid",
      requiredForInsert = true,
      bundle = "data_integration",
      bundleKey = "sis.field.data.source"
  )
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * User entity. Username field.
   * "Required".
   */
  @Attribute(
      value = "username",
      nullable = false,
      requiredForInsert = true,
      unique = true,
      bundle = "user_column_access",
      bundleKey = "user_id.display_title"
  )
  private SettableValue<String> _username = new SettableValue<String>();

  /**
   * User entity. First name field.
   * "Required".
   */
  @Attribute(
      value = "firstName",
      nullable = false,
      requiredForInsert = true,
      bundle = "user_column_access",
      bundleKey = "firstname.display_title"
  )
  private SettableValue<String> _firstName = new SettableValue<String>();

  /**
   * User entity. Middle name field.
   */
  @Attribute(
      value = "middleName",
      bundle = "user_column_access",
      bundleKey = "middlename.display_title"
  )
  private SettableValue<String> _middleName = new SettableValue<String>();

  /**
   * User entity. Last name field.
   * "Required".
   */
  @Attribute(
      value = "lastName",
      nullable = false,
      requiredForInsert = true,
      bundle = "user_column_access",
      bundleKey = "lastname.display_title"
  )
  private SettableValue<String> _lastName = new SettableValue<String>();

  /**
   * User entity. Password field.
   * "Required".
   */
  @Attribute(
      value = "password",
      nullable = false,
      requiredForInsert = true,
      bundle = "user_column_access",
      bundleKey = "passwd.display_title"
  )
  private SettableValue<String> _password = new SettableValue<String>();

  /**
   * User entity. Password Encryption Type field
   */
  @Attribute(
      value = "passwordEncryptType",
      bundle = "data_integration",
      bundleKey = "sis.field.password.encrypt.type"
  )
  private SettableValue<String> _passwordEncryptType = new SettableValue<String>();

  /**
   * User entity. Email field.
   */
  @Attribute(
      value = "email",
      bundle = "user_column_access",
      bundleKey = "email.display_title"
  )
  private SettableValue<String> _email = new SettableValue<String>();

  /**
   * User entity. Gender field.
   * "Required".
   */
  @Attribute(
      value = "gender",
      nullable = false,
      bundle = "user_column_access",
      bundleKey = "gender.display_title"
  )
  private SettableValue<User.Gender> _gender = new SettableValue<User.Gender>();

  /**
   * User entity. Other name field.
   */
  @Attribute(
      value = "otherName",
      bundle = "user_column_access",
      bundleKey = "othername.display_title"
  )
  private SettableValue<String> _otherName = new SettableValue<String>();

  /**
   * User entity. Suffix field.
   */
  @Attribute(
      value = "suffix",
      bundle = "user_column_access",
      bundleKey = "suffix.display_title"
  )
  private SettableValue<String> _suffix = new SettableValue<String>();

  /**
   * User entity. Education level field.
   */
  @Attribute(
      value = "educationLevel",
      bundle = "user_column_access",
      bundleKey = "educ_level.display_title"
  )
  private SettableValue<User.EducationLevel> _educationLevel = new SettableValue<User.EducationLevel>();

  /**
   * User entity. Birth date field.
   */
  @Attribute(
      value = "birthdate",
      bundle = "user_column_access",
      bundleKey = "birthdate.display_title"
  )
  private SettableValue<Calendar> _birthdate = new SettableValue<Calendar>();

  /**
   * User entity. Title field.
   */
  @Attribute(
      value = "title",
      bundle = "user_column_access",
      bundleKey = "title.display_title"
  )
  private SettableValue<String> _title = new SettableValue<String>();

  /**
   * User entity. Student identifier field.
   */
  @Attribute(
      value = "studentId",
      bundle = "user_column_access",
      bundleKey = "student_id.display_title"
  )
  private SettableValue<String> _studentId = new SettableValue<String>();

  /**
   * User entity. Job title field.
   */
  @Attribute(
      value = "jobTitle",
      bundle = "user_column_access",
      bundleKey = "job_title.display_title"
  )
  private SettableValue<String> _jobTitle = new SettableValue<String>();

  /**
   * User entity. Department field.
   */
  @Attribute(
      value = "department",
      bundle = "user_column_access",
      bundleKey = "department.display_title"
  )
  private SettableValue<String> _department = new SettableValue<String>();

  /**
   * User entity. Company field.
   */
  @Attribute(
      value = "company",
      bundle = "user_column_access",
      bundleKey = "company.display_title"
  )
  private SettableValue<String> _company = new SettableValue<String>();

  /**
   * User entity. Street 1 field.
   */
  @Attribute(
      value = "street1",
      bundle = "user_column_access",
      bundleKey = "street_1.display_title"
  )
  private SettableValue<String> _street1 = new SettableValue<String>();

  /**
   * User entity. Street 2 field.
   */
  @Attribute(
      value = "street2",
      bundle = "user_column_access",
      bundleKey = "street_2.display_title"
  )
  private SettableValue<String> _street2 = new SettableValue<String>();

  /**
   * User entity. State field.
   */
  @Attribute(
      value = "state",
      bundle = "user_column_access",
      bundleKey = "state.display_title"
  )
  private SettableValue<String> _state = new SettableValue<String>();

  /**
   * User entity. Zip code field.
   */
  @Attribute(
      value = "zipCode",
      bundle = "user_column_access",
      bundleKey = "zip_code.display_title"
  )
  private SettableValue<String> _zipCode = new SettableValue<String>();

  /**
   * User entity. Country field.
   */
  @Attribute(
      value = "country",
      bundle = "user_column_access",
      bundleKey = "country.display_title"
  )
  private SettableValue<String> _country = new SettableValue<String>();

  /**
   * User entity. City field.
   */
  @Attribute(
      value = "city",
      bundle = "user_column_access",
      bundleKey = "city.display_title"
  )
  private SettableValue<String> _city = new SettableValue<String>();

  /**
   * User entity. Business phone 1 field.
   */
  @Attribute(
      value = "businessPhone1",
      bundle = "user_column_access",
      bundleKey = "b_phone_1.display_title"
  )
  private SettableValue<String> _businessPhone1 = new SettableValue<String>();

  /**
   * User entity. Business phone 2 field.
   */
  @Attribute(
      value = "businessPhone2",
      bundle = "user_column_access",
      bundleKey = "b_phone_2.display_title"
  )
  private SettableValue<String> _businessPhone2 = new SettableValue<String>();

  /**
   * User entity. Home phone 1 field.
   */
  @Attribute(
      value = "homePhone1",
      bundle = "user_column_access",
      bundleKey = "h_phone_1.display_title"
  )
  private SettableValue<String> _homePhone1 = new SettableValue<String>();

  /**
   * User entity. Home phone 2 field.
   */
  @Attribute(
      value = "homePhone2",
      bundle = "user_column_access",
      bundleKey = "h_phone_2.display_title"
  )
  private SettableValue<String> _homePhone2 = new SettableValue<String>();

  /**
   * User entity. Mobile phone field.
   */
  @Attribute(
      value = "mobilePhone",
      bundle = "user_column_access",
      bundleKey = "m_phone.display_title"
  )
  private SettableValue<String> _mobilePhone = new SettableValue<String>();

  /**
   * User entity. Business fax field.
   */
  @Attribute(
      value = "businessFax",
      bundle = "user_column_access",
      bundleKey = "b_fax.display_title"
  )
  private SettableValue<String> _businessFax = new SettableValue<String>();

  /**
   * User entity. Home fax field.
   */
  @Attribute(
      value = "homeFax",
      bundle = "user_column_access",
      bundleKey = "h_fax.display_title"
  )
  private SettableValue<String> _homeFax = new SettableValue<String>();

  /**
   * User entity. Web page field.
   */
  @Attribute(
      value = "webPage",
      bundle = "user_column_access",
      bundleKey = "webpage.display_title"
  )
  private SettableValue<String> _webPage = new SettableValue<String>();

  /**
   * User entity. Row status field.
   * "Required".
   */
  @Attribute(
      value = "rowStatus",
      nullable = false,
      bundle = "data_integration",
      bundleKey = "sis.field.row.status"
  )
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

  /**
   * User entity. Availability field.
   * "Required".
   */
  @Attribute(
      value = "availStatus",
      nullable = false,
      bundle = "user_column_access",
      bundleKey = "available_ind.display_title"
  )
  private SettableValue<Boolean> _availStatus = new SettableValue<Boolean>();

  /**
   * User entity. Primary institution role field.
   * "Required".
   */
  @Attribute(
      value = "primaryInstitutionRole",
      licenses = LicenseComponent.ENTERPRISE_PORTAL,
      nullable = false,
      bundle = "user_column_access",
      bundleKey = "institution_roles_pk1.display_title"
  )
  private SettableValue<String> _primaryInstitutionRole = new SettableValue<String>();

  /**
   * User entity. Secondary institution roles field.
   */
  @Attribute(
      value = "secondaryInstRoles",
      licenses = LicenseComponent.ENTERPRISE_PORTAL,
      bundle = "user_column_access",
      bundleKey = "secondary_roles.display_title"
  )
  private SettableValue<List<String>> _secondaryInstRoles = new SettableValue<List<String>>();

  /**
   * User entity. System role field.
   * "Required".
   */
  @Attribute(
      value = "systemRole",
      nullable = false,
      bundle = "user_column_access",
      bundleKey = "system_role.display_title"
  )
  private SettableValue<String> _systemRole = new SettableValue<String>();

  /**
   * The parent node list is mapped as neither non-nullable nor required for insert. Its labels
   * come from the institutional hierarchy bundle rather than the user bundles.
   */
  @Attribute(
      value = "parentNodeList",
      bundle = "institutional_hierarchy",
      bundleKey = "di.courseAssoc.prop.nodeBatchUid"
  )
  private SettableValue<List<String>> _parentNodeList = new SettableValue<List<String>>();
}
