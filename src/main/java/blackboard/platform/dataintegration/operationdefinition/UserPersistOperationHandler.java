package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.EmailUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data Integration operation handler class for processing User Persist operations.
 */
public class UserPersistOperationHandler extends BaseOperationHandler<UserPersistOperation>
{

  /**
   * Encryption type names, compared case-insensitively with passwordEncryptType. For PBKDF2 and
   * SSHA the same name in braces is the prefix stored in front of the hash.
   */
  private static final String PW_SSHA = "SSHA";
  private static final String PW_PBKDF2 = "PBKDF2";
  private static final String PW_MD5 = "MD5";
  /**
   * A username containing a space, &, #, +, <, >, %, =, backslash or slash is rejected in
   * validateOperation. find() reports the first such character, so "jo smith" is reported with "
   * ".
   */
  private static final Pattern INVALID_USERNAME_CHARS = Pattern.compile("[ &#+<>%=\\\\/]");
  /**
   * The pattern is anchored and case-insensitive, so "{pbkdf2}abc" counts as already prefixed but
   * "abc{PBKDF2}" does not.
   */
  private static final Pattern PBKDF2_TYPE = Pattern.compile("^" + Pattern.quote("{PBKDF2}"), Pattern.CASE_INSENSITIVE);
  private static final Pattern SSHA_TYPE = Pattern.compile("^" + Pattern.quote("{SSHA}"), Pattern.CASE_INSENSITIVE);
  /**
   * Shared by all handler instances. It is filled once in the static block and only read
   * afterwards.
   */
  private static AggregateTranslator<UserPersistOperation, User> TRANSLATOR;

  static
  {
    try
    {
      // Where two names are given, the operation property and the User property differ, e.g.
      // firstName and givenName.
      TRANSLATOR = AggregateTranslator.getInstance(UserPersistOperation.class, User.class);

      // User Properties
      TRANSLATOR.registerSettableValueTranslator("batchUid");
      TRANSLATOR.registerSettableValueTranslator("firstName", "givenName");
      TRANSLATOR.registerSettableValueTranslator("lastName", "familyName");
      TRANSLATOR.registerSettableValueTranslator("username", "userName");
      TRANSLATOR.registerSettableValueTranslator("middleName");
      TRANSLATOR.registerSettableValueTranslator("gender");
      TRANSLATOR.registerSettableValueTranslator("otherName");
      TRANSLATOR.registerSettableValueTranslator("email", "emailAddress");
      TRANSLATOR.registerSettableValueTranslator("suffix");
      TRANSLATOR.registerSettableValueTranslator("educationLevel");
      TRANSLATOR.registerSettableValueTranslator("birthdate", "birthDate");
      TRANSLATOR.registerSettableValueTranslator("title");
      TRANSLATOR.registerSettableValueTranslator("studentId");
      TRANSLATOR.registerSettableValueTranslator("jobTitle");
      TRANSLATOR.registerSettableValueTranslator("department");
      TRANSLATOR.registerSettableValueTranslator("company");

      // Address Properties
      TRANSLATOR.registerSettableValueTranslator("street1");
      TRANSLATOR.registerSettableValueTranslator("street2");
      TRANSLATOR.registerSettableValueTranslator("state");
      TRANSLATOR.registerSettableValueTranslator("zipCode");
      TRANSLATOR.registerSettableValueTranslator("city");
      TRANSLATOR.registerSettableValueTranslator("country");

      // Phone Properties
      TRANSLATOR.registerSettableValueTranslator("businessPhone1");
      TRANSLATOR.registerSettableValueTranslator("businessPhone2");
      TRANSLATOR.registerSettableValueTranslator("homePhone1");
      TRANSLATOR.registerSettableValueTranslator("homePhone2");
      TRANSLATOR.registerSettableValueTranslator("mobilePhone");
      TRANSLATOR.registerSettableValueTranslator("businessFax");
      TRANSLATOR.registerSettableValueTranslator("homeFax");

      // Web Page Property
      TRANSLATOR.registerSettableValueTranslator("webPage");

      // Only setting to true here
      TRANSLATOR.setActive(true);
    }
    catch (RuntimeException ex)
    {
      // Because this is thrown from a static initializer, it surfaces as
      // ExceptionInInitializerError and the class cannot be used.
      throw new OperationHandlerException("Translator failed to initialize", ex);
    }
  }


  /**
   * Override from base class
   */
  @Override
  public void handleOperation(UserPersistOperation op, Log log)
  {
    // Declared outside the try so the finally block can write it back to the operation after a
    // failure.
    String batchUid = null;

    try
    {
      User pUser = getUserInstance(op);
      // Read only after the lookup. If getUserInstance throws, this stays null and finally writes
      // nothing back.
      batchUid = op.getBatchUid().get();

      // Clear the ignore on update list when the user already exists
      if(Id.isValidPkId(pUser.getId()))
      {
        // Only a loaded user has a valid primary key. A new User from getUserInstance skips this
        // step.
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
      }

      // Translate Data
      TRANSLATOR.translateData(op, pUser);

      // Set the password
      if(op.getPassword().isSet())
      {
        // An unset or empty type falls through to SecurityUtil.getHashValue, so the value is
        // treated as plain text.
        if(op.getPasswordEncryptType().isSet() && StringUtil.notEmpty(op.getPasswordEncryptType().get()))
        {
          String encryptType = op.getPasswordEncryptType().get();
          if(PW_MD5.equalsIgnoreCase(encryptType))
          {
            // MD5 values are stored exactly as given, with no prefix added.
            pUser.setPassword(op.getPassword().get());
          }
          else if(PW_PBKDF2.equalsIgnoreCase(encryptType))
          {
            String pw = op.getPassword().get();
            // make sure pw doesn't already have prefix, if not add it
            Matcher m = PBKDF2_TYPE.matcher(pw);
            // With the anchored pattern, find() tests only the start of the string.
            boolean find = m.find();
            if(find)
            {
              pUser.setPassword(pw);
            }
            else
            {
              // For example, "abc123" is stored as "{PBKDF2}abc123".
              pUser.setPassword("{PBKDF2}" + pw);
            }
          }
          else if(PW_SSHA.equalsIgnoreCase(encryptType))
          {
            String pw = op.getPassword().get();
            // make sure pw doesn't already have prefix, if not add it
            Matcher m = SSHA_TYPE.matcher(pw);
            boolean find = m.find();
            if(find)
            {
              pUser.setPassword(pw);
            }
            else
            {
              pUser.setPassword("{SSHA}" + pw);
            }
          }
          else
          {
            // Any other type aborts the whole operation through the generic Exception handler
            // below.
            throw new IllegalArgumentException("Unsupported password encryption type.");
          }
        }
        else
        {
          pUser.setPassword(SecurityUtil.getHashValue(op.getPassword().get()));
        }
      }

      // Set the row status
      if(op.getRowStatus().isSet())
      {
        if(op.getRowStatus().get())
        {
          // true maps to 0 and false maps to 2, the value UserRemoveOperationHandler writes to
          // disable a user.
          pUser.getBbAttributes().setInteger("RowStatus", 0);
        }
        else
        {
          pUser.getBbAttributes().setInteger("RowStatus", 2);
        }
      }

      // Handle available status
      if(op.getAvailStatus().isSet())
      {
        pUser.setIsAvailable(op.getAvailStatus().get());
      }

      // Set the primary institution role
      if(op.getPrimaryInstitutionRole().isSet())
      {
        // An unknown role name yields Id.UNSET_ID from getBatchPortalRoleId rather than an
        // exception.
        pUser.setPortalRoleId(getBatchPortalRoleId(op.getPrimaryInstitutionRole().get()));
      }

      // Set the system role
      if(op.getSystemRole().isSet())
      {
        pUser.setSystemRole(User.SystemRole.fromFieldName(op.getSystemRole().get()));
      }

      // Set the data source id
      setDataSourceId(pUser, "DataSourceId", op);

      // Set the replacement batch uid
      if(op.getReplacementBatchUid().isSet())
      {
        // Applied after translation, so it overrides the translated batchUid. The lookup above
        // already used the old value.
        pUser.setBatchUid(op.getReplacementBatchUid().get());
      }

      // Persist the user
      UserDbPersister.Default.getInstance().persist(pUser);

      // Handle the secondary institution roles
      if(op.getSecondaryInstRoles().isSet())
      {
        // Roles are written only after the user is persisted, because each UserRole needs the
        // user's id.
        List<String> secondaryInstRoles = op.getSecondaryInstRoles().get();

        // On CREATE the user is new, so there are no earlier roles to delete.
        if(op.getPersistType() == PersistType.CREATE)
        {
          // On create always add them in
          if(secondaryInstRoles != null)
          {
            for(String role : secondaryInstRoles)
            {
              // Using the object directly hits a persist exception when the pair already exists.  This throw
              // is captured and dealt with accordingly.
              UserRole pUr = new UserRole();
              pUr.setUserId(pUser.getId());
              // An invalid role name gives Id.UNSET_ID here. validateOperation reports such names
              // as warnings.
              pUr.setPortalRoleId(getBatchPortalRoleId(role));
              pUr.getBbAttributes().setId("DataSourceId", pUser.getDataSourceId());

              try
              {
                UserRoleDbPersister.Default.getInstance().persist(pUr);
              }
              catch (PersistenceException pe)
              {
                // A duplicate user/role pair violates users_inst_roles_uk1. That case is only
                // logged and the loop continues, while any other failure aborts the operation.
                if(ExceptionUtil.isSqlConstraintViolation(pe, "users_inst_roles_uk1"))
                {
                  log.logInfo(String.format("User '%s' already has the secondary institution role: %s.", pUser.getBatchUid(), role));
                }
                else
                {
                  throw pe;
                }
              }
            }
          }
        }
        else
        {
          // Delete the existing secondary institution roles of this data source, unless it is the system data source.
          if(pUser.getDataSourceId() != null && !isSystemDataSource(pUser.getDataSourceId()))
          {
            // Only roles owned by this data source are replaced, and roles from other sources
            // stay. When the data source id is null or SYSTEM nothing is deleted, so the listed
            // roles are only added. An empty or null list removes this source's roles and adds
            // none.
            UserRoleDbPersister.Default.getInstance().deleteAllByUserIdAndDataSourceId(pUser.getId(), pUser.getDataSourceId());
          }

          // Add the new secondary institution roles
          if(secondaryInstRoles != null)
          {
            for(String role : secondaryInstRoles)
            {
              // Using the object directly hits a persist exception when the pair already exists.  This throw
              // is captured and dealt with accordingly.
              UserRole pUr = new UserRole();
              pUr.setUserId(pUser.getId());
              pUr.setPortalRoleId(getBatchPortalRoleId(role));
              pUr.getBbAttributes().setId("DataSourceId", pUser.getDataSourceId());

              try
              {
                UserRoleDbPersister.Default.getInstance().persist(pUr);
              }
              catch (PersistenceException pe)
              {
                if(ExceptionUtil.isSqlConstraintViolation(pe, "users_inst_roles_uk1"))
                {
                  log.logInfo(String.format("User '%s' already has the secondary institution role: %s.", pUser.getBatchUid(), role));
                }
                else
                {
                  throw pe;
                }
              }
            }
          }

        }
      }

      // Handle Node associations
      OperationHandlerUtil.associateObjectToNodes(op, pUser.getId(), ObjectType.User, pUser.getBatchUid(), pUser.getDataSourceId(), log);

      log.logInfo("User '" + pUser.getBatchUid() + "' processed successfully.");
    }
    catch (IllegalStateException ISEx)
    {
      // Log only the message, as a warning
      log.logWarning(ISEx.getMessage());
      // Raised by getUserInstance when the persist type conflicts with whether the user exists. It
      // is still rethrown to the caller.
      throw new OperationHandlerException("An error occurred while processing UserPersistOperation", ISEx);
    }
    catch (Exception ex)
    {
      log.logError("An error occurred while processing UserPersistOperation", ex);
      throw new OperationHandlerException("An error occurred while processing UserPersistOperation", ex);
    }
    finally
    {
      // In the case of an exception we want to have the batch uid in the errors
      if(StringUtil.notEmpty(batchUid))
      {
        // Runs on success as well as failure. Only a non-empty value read earlier is written back.
        op.getBatchUid().set(batchUid);
      }
    }

  }

  /**
   * True only when the data source's batchUid is exactly "SYSTEM", compared case-sensitively.
   * Lookup failures become unchecked exceptions.
   */
  private boolean isSystemDataSource(Id providedDataSourceId)
  {
    try
    {
      return DataSourceManagerFactory.getInstance().getDataSourceData(providedDataSourceId).get("batchUid")
      .equals("SYSTEM");
    }
    catch (KeyNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Retrieves an instance of User corresponding to the User Persist Operation specified. If an instance already exists
   * with the specified batch uid, that instance is returned, unless the operation only allows inserts.  Otherwise a
   * new instance is created, unless the operation only allows updates.
   * 
   * @param upOp
   *          The User persist operation
   * @return A User instance
   * @throws IllegalStateException
   *           If the existence of the User conflicts with the persist type of the operation
   * @throws RuntimeException
   *           If there is an error retrieving the User instance
   */
  private User getUserInstance(UserPersistOperation upOp) throws IllegalStateException
  {
    User pUser = null;
    String batchUid = null;

    try
    {
      batchUid = upOp.getBatchUid().get();
      // Row status is ignored, so a disabled user is still found and counts as existing.
      pUser = UserDbLoaderEx.Default_2.getInstance().loadByBatchUidIgnoreRowStatus(batchUid);
    }
    catch (KeyNotFoundException e)
    {
      // NOTE: This happens when there is no instance by the provided batch Uid
      pUser = null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    switch (upOp.getPersistType())
    {
      case CREATE:
        if(pUser == null)
        {
          pUser = new User();
        }
        else
        {
          String msg = "Can not update User because record exists and integration is set to inserts only.";
          throw new IllegalStateException(msg);
        }
        break;

      case UPDATE:
        if(pUser == null)
        {
          String msg = "Can not insert User because integration is set to updates only.";
          throw new IllegalStateException(msg);
        }
        break;

      case SMART_UPDATE:
        // Create a new instance when the user does not exist yet
        if(pUser == null)
        {
          pUser = new User();
        }
        break;

      // Any other persist type returns the lookup result unchanged, which may be null.
      default:
        break;
    }

    return pUser;
  }

  @Override
  public List<ValidationWarning> validateOperation(UserPersistOperation operation)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

    // Warnings from the base class come first. The checks below only append to that list.
    List<ValidationWarning> warnings = super.validateOperation(operation);

    // First see if the primary institution role is valid
    if(operation.getPrimaryInstitutionRole().isSet())
    {
      // A lookup failure of any kind counts as an invalid role.
      if(!isPortalRoleValid(operation.getPrimaryInstitutionRole().get()))
      {
        warnings.add(new DataIntegrationValidationWarning("primaryInstitutionRole",
                                                          bundle.getString("di.error.user.instrole.invalid")));
      }
    }

    // Next validate the secondary institution roles
    if(operation.getSecondaryInstRoles().isSet())
    {
      List<String> secondaryInstRoles = operation.getSecondaryInstRoles().get();
      if(secondaryInstRoles != null)
      {
        for(String secondaryInstRole : secondaryInstRoles)
        {
          if(!isPortalRoleValid(secondaryInstRole))
          {
            warnings.add(new DataIntegrationValidationWarning(
                                                              "secondaryInstRoles",
                                                              bundle.getString("di.error.user.secondary.instrole.invalid",
                                                                               secondaryInstRole)));
          }
        }
      }
    }

    // Validate the system role
    if(operation.getSystemRole().isSet())
    {
      if(!isSystemRoleValid(operation.getSystemRole().get()))
      {
        warnings.add(new DataIntegrationValidationWarning("systemRole",
                                                          bundle.getString("di.error.user.sysrole.invalid")));
      }
    }

    // Validate the data source
    if(operation.getDataSourceBatchUid().isSet())
    {
      if(!OperationHandlerUtil.isValidDataSourceBatchUid(operation.getDataSourceBatchUid().get()))
      {
        warnings.add(new DataIntegrationValidationWarning("dataSourceBatchUid",
                                                          bundle.getString("di.error.dataSourceId.invalid")));
      }
    }

    // Validate the birth date
    if(operation.getBirthdate().isSet())
    {
      Calendar now = Calendar.getInstance();
      Calendar bdate = operation.getBirthdate().get();
      // A null date is accepted. Only a date after the current time is flagged.
      if(bdate != null && bdate.after(now))
      {
        warnings.add(new DataIntegrationValidationWarning("birthdate",
                                                          bundle.getString("di.error.birthdate.future")));
      }
    }

    // Validate the username (disallow any illegal characters)
    if(operation.getUsername().isSet())
    {
      Matcher m = INVALID_USERNAME_CHARS.matcher(operation.getUsername().get());
      if(m.find())
      {
        warnings.add(new DataIntegrationValidationWarning("username",
                                                          bundle.getString("di.error.user.username.invalid", m.group())));
      }
    }

    // Check for valid email
    if(operation.getEmail().isSet())
    {
      // An empty email is allowed. Only a non-empty value is checked.
      if(StringUtil.notEmpty(operation.getEmail().get()) && !EmailUtil.isValidEmail(operation.getEmail().get()))
      {
        warnings.add(new DataIntegrationValidationWarning("email",
                                                          bundle.getString("di.error.user.email.invalid")));
      }
    }

    // Make sure the encrypt type is valid
    if(operation.getPassword().isSet() && operation.getPasswordEncryptType().isSet())
    {
      String passwordEncryptType = operation.getPasswordEncryptType().get();
      // Checked only when a password is also set. An empty type is allowed, and the handler then
      // encodes the password itself.
      if(StringUtil.notEmpty(passwordEncryptType)
         && !PW_MD5.equalsIgnoreCase(passwordEncryptType)
         && !PW_PBKDF2.equalsIgnoreCase(passwordEncryptType)
         && !PW_SSHA.equalsIgnoreCase(passwordEncryptType))
      {
        warnings.add(new DataIntegrationValidationWarning("passwordEncryptType",
                                                          bundle.getString("di.error.password.encrypt.type.invalid")));
      }
    }

    // Check for valid node batch uids
    if(operation.getParentNodeList().isSet())
    {
      for(String parentNodeBatchUid : operation.getParentNodeList().get())
      {
        try
        {
          // Any exception from the lookup, including a missing node, produces one warning per bad
          // batch uid.
          NodeManagerFactory.getHierarchyManager().loadNodeByBatchUid(parentNodeBatchUid);
        }
        catch (Exception ex)
        {
          warnings.add(new DataIntegrationValidationWarning("parentNodeList",
                                                            bundle.getString("di.error.node.parentBatchUid.invalid") +
                                                            String.format(": [%s]", parentNodeBatchUid), ex));
        }
      }
    }

    return warnings;
  }

  private boolean isSystemRoleValid(String systemRole)
  {
    try
    {
      // An unknown name is reported by IllegalArgumentException, which maps to false.
      User.SystemRole.fromFieldName(systemRole);
      return true;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }

  private boolean isPortalRoleValid(String portalRoleId)
  {
    try
    {
      PortalRoleDbLoader.Default.getInstance().loadByRoleId(portalRoleId);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private Id getBatchPortalRoleId(String rawPortalRole)
  {
    try
    {
      // Any lookup failure, including an unknown role, returns Id.UNSET_ID.
      return PortalRoleDbLoader.Default.getInstance().loadByRoleId(rawPortalRole).getId();
    }
    catch (Exception ex)
    {
      // Just return Id.UNSET_ID
      return Id.UNSET_ID;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    UserPersistOperation upo = (UserPersistOperation)cv.getTarget();
    // For every type except CREATE, IsValueSet violations are ignored unless they are on batchUid
    // or dataSourceId. All other constraints, and every constraint on CREATE, are enforced.
    if(upo.getPersistType() != PersistType.CREATE)
    {
      // Outside of create, only batchUid and dataSourceId must be set
      if(cv.getConstraint() instanceof IsValueSet
         && (!"batchUid".equals(cv.getPropertyName()) && !"dataSourceId".equals(cv.getPropertyName())))
      {
        return false;
      }
      return true;
    }
    return true;
  }

}
