/*
 * Maps a fixed 23-column user row onto attribute definitions and header names, loads users by the
 * user name in column 0, and creates or deletes them. persist resolves the portal role, falling
 * back to a cached platform default, replaces a blank password with a random one, hashes it,
 * checks each text field's characters, and only then saves and builds a localized success message.
 * remove and previewRemove share load and the protected-user check; a protected user yields a
 * warning flagged as an error instead of a deletion. The headers, definitions and default role id
 * are static, so every instance shares them.
 */
package blackboard.platform.batch.user;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchWarning;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BatchUserEntityHelper 
implements EntityHelper
{


  /**
   * Definitions keyed by header name. A HashMap keeps no column order, and
   * getAttributeDefinitionsMap hands out this same map, so a caller's change to it is seen by
   * every instance.
   */
  private static Map<String, PropertyAttributeDefinition> attrdefs = new HashMap<String, PropertyAttributeDefinition>();
  /**
   * Zero-based positions of each field in an input row; they also index headers, so each must stay
   * below NUMBER_OF_COLUMNS.
   */
  private static final int USER_ID_COLUMN = 0;
  private static final int LASTNAME_COLUMN = 1;
  private static final int FIRSTNAME_COLUMN = 2;
  private static final int EMAIL_COLUMN = 3;
  private static final int PASSWORD_COLUMN = 4;
  private static final int STUDENT_ID_COLUMN = 5;
  private static final int MIDDLE_NAME_COLUMN = 6;
  private static final int JOB_TITLE_COLUMN = 7;
  private static final int DEPARTMENT_COLUMN = 8;
  private static final int COMPANY_COLUMN = 9;
  private static final int STREET_1_COLUMN = 10;
  private static final int STREET_2_COLUMN = 11;
  private static final int CITY_COLUMN = 12;
  private static final int STATE_COLUMN = 13;
  private static final int ZIP_COLUMN = 14;
  private static final int COUNTRY_COLUMN = 15;
  private static final int WORKPHONE_COLUMN = 16;
  private static final int HOMEPHONE_COLUMN = 17;
  private static final int WORKFAX_COLUMN = 18;
  private static final int MOBILEPHONE_COLUMN = 19;
  private static final int WEBSITE_COLUMN = 20;
  private static final int PRIMARY_ROLE_COLUMN = 21;
  private static final int AVAILABLE_COLUMN = 22;
  /**
   * Sizes headers; a new column index at or above this value makes addColumn throw
   * ArrayIndexOutOfBoundsException.
   */
  private static final int NUMBER_OF_COLUMNS = 23;

  /**
   * The user name column is the row key; load and getKeyColumnId both read it.
   */
  private static final int KEY_COLUMN = USER_ID_COLUMN;


  /**
   * Filled once by the static block below; getFixedHeaderRow hands out copies.
   */
  private static String[] headers = new String[NUMBER_OF_COLUMNS];
  static {
    // Only the first three columns are marked system-required. The name given for the role column
    // equals the string of BatchUser.PORTAL_ROLE.
    BatchUserEntityHelper.addColumn(USER_ID_COLUMN, "UserName", PropertyAttributeDefinition.ValueType.TinyString, true);
    BatchUserEntityHelper.addColumn(LASTNAME_COLUMN, "FamilyName", PropertyAttributeDefinition.ValueType.ShortString, true);
    BatchUserEntityHelper.addColumn(FIRSTNAME_COLUMN, "GivenName", PropertyAttributeDefinition.ValueType.ShortString, true);
    BatchUserEntityHelper.addColumn(EMAIL_COLUMN, "Email", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(PASSWORD_COLUMN, "Password", PropertyAttributeDefinition.ValueType.UnlimitedString, false);
    BatchUserEntityHelper.addColumn(STUDENT_ID_COLUMN, "StudentId", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(MIDDLE_NAME_COLUMN, "MiddleName", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(JOB_TITLE_COLUMN, "JobTitle", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(DEPARTMENT_COLUMN, "Department", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(COMPANY_COLUMN, "Company", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(STREET_1_COLUMN, "Street1", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(STREET_2_COLUMN, "Street2", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(CITY_COLUMN, "City", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(STATE_COLUMN, "State", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(ZIP_COLUMN, "ZipCode", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(COUNTRY_COLUMN, "Country", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(WORKPHONE_COLUMN, "BusinessPhone1", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(HOMEPHONE_COLUMN, "HomePhone1", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(WORKFAX_COLUMN, "BusinessFax", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(MOBILEPHONE_COLUMN, "MobilePhone", PropertyAttributeDefinition.ValueType.TinyString, false);
    BatchUserEntityHelper.addColumn(WEBSITE_COLUMN, "WebPage", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(PRIMARY_ROLE_COLUMN, "BatchPortalRole", PropertyAttributeDefinition.ValueType.ShortString, false);
    BatchUserEntityHelper.addColumn(AVAILABLE_COLUMN, "IsAvailable", PropertyAttributeDefinition.ValueType.Boolean, false);
  }


  /**
   * Stores the definition under its name and the name at its header slot. Reusing a name would
   * replace the earlier map entry while both header slots keep the name.
   */
  private static void addColumn(int num, String name, PropertyAttributeDefinition.ValueType vt, boolean required)
  {
    BasePropertyDefinition d = new BasePropertyDefinition();
    d.setName(name);
    d.setValueType(vt);
    d.setSystemRequired(required);

    attrdefs.put(name, d);
    BatchUserEntityHelper.headers[num] = name;
  }

  public String[] getFixedHeaderRow()
  {
    // A copy, so a caller editing the array leaves the shared headers intact.
    return (String[])BatchUserEntityHelper.headers.clone();
  }

  /**
   * Rows need at least columns 0 to 4, UserName through Password.
   */
  public int minimumColumns(){ return 5; }

  public boolean variableLineLengthAllowed(){ return true; }



  public String getUniqueAttributeKey()
  {
    // Same text as the header of the key column.
    return "UserName";
  }

  public Object load(String line[], Object obExtras)
  throws KeyNotFoundException, PersistenceException
  {
    // exists and previewRemove catch a KeyNotFoundException thrown from here and treat it as no
    // user.
    String userId = line[USER_ID_COLUMN];
    UserDbLoader loader = UserDbLoader.Default.getInstance();
    User user = loader.loadByUserName(userId);
    return user;
  }

  /**
   * Id.UNSET_ID until the first lookup; once set, it is reused and not reloaded.
   */
  private static Id defaultRoleId = Id.UNSET_ID;

  private Id getDefaultPortalRoleId()
  throws PersistenceException
  {
    // The default role is loaded only on the first call that needs it.
    if (defaultRoleId.equals(Id.UNSET_ID)) {
      PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
      PortalRole role = loader.loadDefault();
      defaultRoleId = role.getId();
    }
    return defaultRoleId;
  }


  /**
   * Returns the role name for the success message, or the common bundle's status.none text when no
   * role id is set.
   */
  private String getPortalRoleDescription(BatchUser user)
  throws ValidationException
  {
    // When only the role id is attached to the user, the role
    // has to be loaded to get its name for the feedback message.
    PortalRole role = user.getPortalRole();
    if (role == null)
    {   
      Id roleId = user.getPortalRoleId();
      // An unset id means no role at all, which is not an error here.
      if (roleId.equals(Id.UNSET_ID))
        return BundleManagerFactory.getInstance().getBundle("common").getString("status.none");
      
      // A role that cannot be loaded is reported as an invalid role.
      try {
        PortalRoleDbLoader loader = PortalRoleDbLoader.Default.getInstance();
        role = loader.loadById(roleId);
      } catch (PersistenceException excep) {
        // The message quotes the raw value from the input row, not the resolved id.
        throw new ValidationException(BundleManagerFactory
            .getInstance().getBundle("batch_tools").getString(
                "error.invalid.inst.role.new", new Object[] { user.getRawBatchPortalRole() }));
      }     
    }

    // role is either the one attached to the user or the one just loaded by id.
    return role.getRoleName();
  }

  
  // Rejects a field containing any of the given characters and suggests
  // a corrected value with those characters replaced.
  public static void validateFieldChars(String field, String invalidCharsRegex, String replacement )
  throws ValidationException
  {
    // Uses the match-invalid mode, whose message receives both the field and the suggested value.
    BatchUserEntityHelper.validateFieldChars(field,invalidCharsRegex, replacement, true, "batch.invalid.characters.in.id");
  }
  
  
  // With matchInvalidPattern false the whole field must match the regex instead
  // (used for e-mail addresses), and the message key gets no arguments.
  public static void validateFieldChars(String field, String regex, String replacement,  boolean matchInvalidPattern, String failToValidateMessageKey)
  throws ValidationException
  {
    
    // A null field always passes, so persist turns a blank e-mail address into null to skip that
    // check.
    if (field == null)
      return;
    // matches tests the whole string, hence the .* on each side. Example: "john doe" with "[
    // &#+<>%=]" matches, is suggested as "john_doe", and both values go into the message.
    if ( matchInvalidPattern && field.matches(".*" + regex + "+.*") ){
      String suggest = field.replaceAll(regex, replacement);
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString(failToValidateMessageKey,new Object[] {field,suggest}));
             
    }else if ( !matchInvalidPattern && (!field.matches(regex))){
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString(failToValidateMessageKey));
   
    }
    
  }
  
  /**
   * Local part of letters, digits, underscore, dot, hyphen, apostrophe or backtick, then @, then
   * one or more labels each ending in a dot, and a final label of letters and digits.
   */
  public static String VALID_EMAILPATTERN = "(['`a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9])+$";
  public static String INVALID_EMAIL_MSG_KEY= "batch.invalid.email";


  public BatchSuccess persist(Object target, Object obExtras)
  throws PersistenceException, ValidationException
  {
    // Stays null, and nothing is saved, when target is not a BatchUser.
    BatchSuccess success = null;

    if (target instanceof BatchUser) {

      BatchUser user = (BatchUser)target;
      UserDbPersister persister = UserDbPersister.Default.getInstance();

      // Throws ValidationException when a role was given but resolves to nothing, before any field
      // is checked.
      Id portalRoleId = user.getBatchPortalRoleId();
      if (portalRoleId.equals(Id.UNSET_ID))
        portalRoleId = getDefaultPortalRoleId();

      // Set before the description is built, so getPortalRoleDescription can load the role by this
      // id.
      user.setPortalRoleId(portalRoleId);
      String roleDescription = getPortalRoleDescription(user);

      // A blank password is replaced by a random UUID string, so the user gets a password nobody
      // was given; either way only the hash is set on the user.
      String password = user.getPassword();
      if (StringUtils.isBlank(password))
        password = UUID.randomUUID().toString();
      user.setPassword(SecurityUtil.getHashValue(password));

      //validate all of the fields that are not already validated

      //usernames may not contain spaces or any of &#+<>%=
      BatchUserEntityHelper.validateFieldChars(user.getUserName(), "[ &#+<>%=]", "_");

      //all chars are allowed in the student ids, but not in angle brackets.
      BatchUserEntityHelper.validateFieldChars(user.getStudentId(), "[<>]" ,"_") ;

      //all chars are allowed in the names, but not in angle brackets.
      BatchUserEntityHelper.validateFieldChars(user.getGivenName(), "[<>]" , "_");
      // Middle and family names follow the same rule as the given name: angle brackets are
      // rejected and replaced by "_" in the suggestion.
      BatchUserEntityHelper.validateFieldChars(user.getMiddleName(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getFamilyName(), "[<>]" , "_");

      //a non-blank e-mail address must match the whole e-mail pattern
      BatchUserEntityHelper.validateFieldChars(user.getEmailAddress() !=null && !user.getEmailAddress().trim().equals("") ? user.getEmailAddress(): null, BatchUserEntityHelper.VALID_EMAILPATTERN , "_"  , false, BatchUserEntityHelper.INVALID_EMAIL_MSG_KEY);

      // The remaining profile fields reject only angle brackets, each suggesting "_" in their
      // place.
      BatchUserEntityHelper.validateFieldChars(user.getCompany(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getJobTitle(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getDepartment(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getStreet1(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getStreet2(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getCity(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getState(), "[<>]" ,"_" );
      BatchUserEntityHelper.validateFieldChars(user.getZipCode(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getCountry(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getWebPage(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getHomePhone1(), "[<>]" , "_");
      BatchUserEntityHelper.validateFieldChars(user.getBusinessPhone1(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getBusinessFax(), "[<>]"  , "_");
      BatchUserEntityHelper.validateFieldChars(user.getMobilePhone(),  "[<>]"  , "_");


      // Reached only when every check passed; a ValidationException above stops before this call,
      // though the role id and hashed password are already set on the object.
      persister.persist(user);

      // The message gets the user name and the role description computed before saving.
      success = new BatchSuccess(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("user.create.success.new",
          new Object[] { user.getUserName(), roleDescription }));
    }

    return success;
  }
  
  /**
   * False for the submitting user and for four reserved user names; true for all others.
   */
  private boolean userCanBeRemoved(User user, Object obExtras) {
    String userName = user.getUserName();
    if (obExtras != null && obExtras instanceof BatchUserExtraInfo) {
      BatchUserExtraInfo extras = (BatchUserExtraInfo)obExtras;
      // Only applies when the extras are a BatchUserExtraInfo; the instanceof test also rules out
      // null.
      if (user.getId().equals(extras.getSubmitterId())) {
        return false;
      }
    }
    
    // Compared with equals, so the match is case-sensitive.
    if (userName.equals("administrator") || userName.equals("guest") || userName.equals("root_admin") || userName.equals("integration")) {
      return false;
    }
    
    return true;
  }

  /**
   * Unlike previewRemove and exists, this method does not catch a KeyNotFoundException from load,
   * so it reaches the caller.
   */
  public BatchSuccess remove(String line[], Object extras)
  throws PersistenceException
  {
    BatchSuccess success = null; 
    User user = (User) load(line, extras);

    if (user != null) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      if (!userCanBeRemoved(user, extras)) {
        String msg = bundle.getString("error.protected.user.delete", new Object[]{user.getUserName()});
        // Nothing is deleted; the warning is flagged so the batch counts it as an error.
        success = new BatchWarning(msg);
        success.setActuallyAnError(true);
      } else {
        UserDbPersister persister = UserDbPersister.Default.getInstance();
        // The message is built after the delete from the user object still in memory.
        persister.deleteById(user.getId());
        String msg = bundle.getString("remove.users.list.new", new Object[]{
            user.getUserName(),
            LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT)
        });
        
        success = new BatchSuccess(msg);
      }
    }

    return success;
  }


  /**
   * Runs the same checks as remove without deleting. A missing user gives null, and other
   * persistence failures are rethrown as RuntimeException.
   */
  public BatchSuccess previewRemove(String line[], Object extras)
  {
    BatchSuccess success = null;

    User user = null;
    try {
       user = (User) load(line, extras);
    } catch (KeyNotFoundException e) {
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }

    if (user != null) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      if (!userCanBeRemoved(user, extras)) {
        String msg = bundle.getString("error.protected.user.delete", new Object[]{user.getUserName()});
        success = new BatchWarning(msg);
        success.setActuallyAnError(true);
      } else {
        String msg = bundle.getString("user.delete.confirm.new", new Object[]{
            LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT),
            user.getUserName()});
        success = new BatchSuccess(msg);
      }
    }

    return success;
  }


  /**
   * True only when load returns a user; a missing key gives false, and other persistence failures
   * become RuntimeException.
   */
  public boolean exists(String line[], Object extras)
  {
    boolean exists = false;

    User user = null;
    try {
       user = (User) load(line, extras);
    } catch (KeyNotFoundException e) {
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }

    if (user != null)
      exists = true;

    return exists;
  }

  /**
   * A new list on each call, in the map's order rather than column order.
   */
  public List<PropertyAttributeDefinition> getAttributeDefinitions()
  {
    List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
    list.addAll(BatchUserEntityHelper.attrdefs.values());
    return list;
  }
  
  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
  {
     return BatchUserEntityHelper.attrdefs;
  }

  public int getKeyColumn()
  {
    return BatchUserEntityHelper.KEY_COLUMN;
  }

  /**
   * Assumes the row holds at least the key column.
   */
  public String getKeyColumnId(String[] line)
  {
    return line[BatchUserEntityHelper.KEY_COLUMN];
  }

  /**
   * The same definitions as getAttributeDefinitions, in a new list.
   */
  public List<PropertyAttributeDefinition> getSupportedAttributes()
  {
    return getAttributeDefinitions();
  }

  public void init() {}

  public boolean isUniqueAttributeKeyExists()
  {
    return true;
  }

  public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
  {
    return null;
  }

  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
  {
    return null;
  }

  public void processKeyColumn(String[] header,Map<String, PropertyAttributeDefinition> defMap){}

}
