/*
 * Reads and writes one line of a batch enrollment file for the course held in a
 * BatchUserEnrollmentExtraInfo. A static table defines the 23 columns as named, typed attribute
 * definitions and keeps their header order. load and exists look up the user named in column 0 and
 * report a match only if that user is already enrolled in the extras' course. persist checks the
 * role, finds or creates the user, then adds the course membership and builds a success message.
 * The user found last is cached in the extras, so lines for the same user can skip the database
 * lookup.
 */
package blackboard.platform.batch.userenroll;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchUtil;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.batch.user.BatchUserEntityHelper;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BatchUserEnrollmentEntityHelper implements EntityHelper
{
	/**
	 * Keyed by column header name and shared by all instances; getAttributeDefinitionsMap hands
	 * out this same map object.
	 */
	private static Map<String, PropertyAttributeDefinition> attrdefs;
	/**
	 * This block must stay above the addColumn block, because static initializers run in source
	 * order and addColumn writes into this map.
	 */
	static
	{
		attrdefs = new HashMap<String, PropertyAttributeDefinition>();
	}

	private static final int USER_ID_COLUMN = 0;
	private static final int LASTNAME_COLUMN = 1;
	private static final int FIRSTNAME_COLUMN = 2;
	private static final int EMAIL_COLUMN = 3;
	private static final int PASSWORD_COLUMN = 4;
	private static final int PRIMARY_INSTITION_ROLE_COLUMN = 5;
	private static final int STUDENT_ID_COLUMN = 6;
	private static final int MIDDLE_NAME_COLUMN = 7;
	private static final int JOB_TITLE_COLUMN = 8;
	private static final int DEPARTMENT_COLUMN = 9;
	private static final int COMPANY_COLUMN = 10;
	private static final int STREET_1_COLUMN = 11;
	private static final int STREET_2_COLUMN = 12;
	private static final int CITY_COLUMN = 13;
	private static final int STATE_COLUMN = 14;
	private static final int ZIP_COLUMN = 15;
	private static final int COUNTRY_COLUMN = 16;
	private static final int WORKPHONE_COLUMN = 17;
	private static final int HOMEPHONE_COLUMN = 18;
	private static final int WORKFAX_COLUMN = 19;
	private static final int MOBILEPHONE_COLUMN = 20;
	private static final int WEBSITE_COLUMN = 21;
	private static final int AVAILABLE_COLUMN  = 22;
	/**
	 * Sizes the headers array, so it must stay one more than the highest column index.
	 */
	private static final int NUMBER_OF_COLUMNS = 23;
	
	private static final int KEY_COLUMN = 0;
	/**
	 * Indexed by column number, so the header row keeps file order even though attrdefs does not.
	 */
	private static String[] headers = new String[NUMBER_OF_COLUMNS];
	
	static
	{
		// Only UserName, FamilyName and GivenName are marked system required; every other column
		// is optional.
		addColumn(USER_ID_COLUMN, "UserName", PropertyAttributeDefinition.ValueType.TinyString, true);
		addColumn(LASTNAME_COLUMN, "FamilyName", PropertyAttributeDefinition.ValueType.ShortString, true);
		addColumn(FIRSTNAME_COLUMN, "GivenName", PropertyAttributeDefinition.ValueType.ShortString, true);
		addColumn(EMAIL_COLUMN, "Email", PropertyAttributeDefinition.ValueType.ShortString,false);
		addColumn(PASSWORD_COLUMN, "Password", PropertyAttributeDefinition.ValueType.UnlimitedString, false);
		addColumn(PRIMARY_INSTITION_ROLE_COLUMN, "InstitutionRole", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(STUDENT_ID_COLUMN, "StudentId", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(MIDDLE_NAME_COLUMN, "MiddleName", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(JOB_TITLE_COLUMN, "JobTitle", PropertyAttributeDefinition.ValueType.ShortString,false);
		addColumn(DEPARTMENT_COLUMN, "Department", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(COMPANY_COLUMN, "Company",PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(STREET_1_COLUMN, "Street1", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(STREET_2_COLUMN, "Street2", PropertyAttributeDefinition.ValueType.ShortString, false);
		addColumn(CITY_COLUMN, "City", PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(STATE_COLUMN, "State", PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(ZIP_COLUMN, "ZipCode", PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(COUNTRY_COLUMN, "Country", PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(WORKPHONE_COLUMN, "BusinessPhone1", PropertyAttributeDefinition.ValueType.TinyString,false);
		addColumn(HOMEPHONE_COLUMN, "HomePhone1", PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(WORKFAX_COLUMN, "BusinessFax",PropertyAttributeDefinition.ValueType.TinyString, false);
		addColumn(MOBILEPHONE_COLUMN, "MobilePhone", PropertyAttributeDefinition.ValueType.TinyString,false);
		addColumn(WEBSITE_COLUMN, "WebPage", PropertyAttributeDefinition.ValueType.ShortString, false);
		// The header for this column is BatchUserEnrollment.COURSE_AVAILABILITY, the same
		// attribute key that BatchUserEnrollment.getCourseAvailable reads and that its constructor
		// defaults to true.
		addColumn(AVAILABLE_COLUMN, BatchUserEnrollment.COURSE_AVAILABILITY, PropertyAttributeDefinition.ValueType.Boolean, false);
	}
	/**
	 * Registers one column in both tables; a repeated name would replace the earlier map entry but
	 * still fill its own header slot.
	 */
	private static void addColumn(int num, String name, PropertyAttributeDefinition.ValueType valueType, boolean required)
	{
		BasePropertyDefinition definition = new BasePropertyDefinition();
		definition.setName(name);
		definition.setValueType(valueType);
		definition.setSystemRequired(required);
		attrdefs.put(name, definition);
		headers[num] = name;
	}
	
	public String[] getFixedHeaderRow()
	{
		// Returns a copy, so callers cannot reorder or overwrite the shared static header array.
		return headers.clone();
	}

	public int minimumColumns()
	{
		// Six columns reach from UserName (0) through InstitutionRole (5); the remaining columns
		// may be left off because variable line length is allowed.
		return 6;
	}

	public boolean variableLineLengthAllowed()
	{
		return true;
	}

	public String getUniqueAttributeKey()
	{
		return "UserName";
	}

	/**
	 * Returns the existing user only when it is already a member of the extras' course; a missing
	 * user, a missing membership or a membership lookup that throws all give null.
	 */
	public Object load(String[] line, Object obExtras) throws KeyNotFoundException, PersistenceException
	{
		BatchUserEnrollmentExtraInfo extras = null;
		
		// Both null and a wrong type are rejected here, because the course id and the cache live
		// only in the extras object.
		if(obExtras == null || !(obExtras instanceof BatchUserEnrollmentExtraInfo))
			throw new PersistenceException("Internal error (Should never get here: no extras in batch user enrollment load call)");
		extras = (BatchUserEnrollmentExtraInfo)obExtras;
		String userId = line[0];
		
		User user = extras.getCachedUser();
		// User names are compared case-insensitively, so "JDoe" in the file reuses a cached
		// "jdoe".
		if(user != null)	//the cached user isn't the user requested
			if(!user.getUserName().equalsIgnoreCase(userId))
				user = null;
		
		if(user == null)
		{
			UserDbLoader loader = UserDbLoader.Default.getInstance();
			user = loader.loadByUserName(userId);
			if(user == null)
				return null;
			// The user is cached even if the membership check below then returns null.
			extras.setCachedUser(user);	//cache user
		}
		
		CourseMembershipDbLoader courseMembershipLoader = CourseMembershipDbLoader.Default.getInstance();
		CourseMembership courseMembership = null;
		try
		{
			courseMembership = courseMembershipLoader.loadByCourseAndUserId(extras.getCourseId(), user.getId());
		}
		catch (PersistenceException ignore)
		{
			return null;
		}
		if(courseMembership == null)
			return null;
		return user;
	}

	/**
	 * Returns null when the target is not a BatchUserEnrollment or the user is already in the
	 * course; a success is built only when a new membership is saved.
	 */
	public BatchSuccess persist(Object target, Object obExtras) throws PersistenceException, ValidationException
	{
		BatchSuccess success = null;
		if(target instanceof BatchUserEnrollment)
		{
			BatchUserEnrollment batch = (BatchUserEnrollment)target; //this thing is actually a user
			BatchUserEnrollmentExtraInfo extras = null;
			//first do validation on the role
			if(obExtras == null || !(obExtras instanceof BatchUserEnrollmentExtraInfo))
				throw new ValidationException("Internal error (Should never get here: no extras in batch user enrollment load call)");
			extras = (BatchUserEnrollmentExtraInfo)obExtras;
			Id courseId = extras.getCourseId();
			
			boolean isOrg = extras.isOrg();
			
			CourseMembership.Role myRole = batch.getRole(isOrg);
			// The role is checked before any user lookup, so a line with a bad role never creates
			// a user; an unmatched role and the identifier "U" give the same error, which lists
			// the allowed roles.
			if(myRole == null || myRole.getIdentifier().equals("U")) {
				throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.invalid.role.new", new Object[] {batch.getRawRole(), BatchUtil.getRoleList(false, isOrg)}));
			}
			
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
			String userName = batch.getUserName();

			boolean userCreated = false;
			// Firstly check if we have a cached user and if so is it this user.
			User user = extras.getCachedUser();
			if (user != null) {
				if (!user.getUserName().equalsIgnoreCase(userName))
					user = null;
			}
			
			UserDbLoader loader = UserDbLoader.Default.getInstance();
			
			// If we need to load the user then do so.
			if (user == null) {
				// A failed lookup is treated as "not found" and leads to the create branch below.
				try {
					user = loader.loadByUserName(userName);
				}
				catch (PersistenceException ignore) {}
			}
			if (user == null) // if not there add him
			{
				// Creating a user needs the course.user.CREATE entitlement; enrolling a user who
				// already exists does not.
				if(!SecurityUtil.userHasEntitlement("course.user.CREATE"))
					throw new ValidationException(bundle.getString("batch.no.permission.to.create", new Object[] { userName }));
				UserDbPersister persister = UserDbPersister.Default.getInstance();
				String password = batch.getPassword();
				if (StringUtils.isBlank(password)) {
					// A blank or missing password becomes a random UUID, which is then hashed like
					// any given password.
					password = UUID.randomUUID().toString();	//if no password, set to a random value
				}
				// The batch object is saved as the user, so its plain password is replaced by the
				// hash first.
				batch.setPassword(SecurityUtil.getHashValue(password));
				batch.setPortalRoleId(Id.generateId(PortalRole.DATA_TYPE, 7));
				
				// The user name is checked against a wider set of characters (space, &, #, +, <,
				// >, %, =) than the other text fields, which only check < and >.
				BatchUserEntityHelper.validateFieldChars(batch.getUserName(), "[ &#+<>%=]", "_"); //validate chars in userid
				BatchUserEntityHelper.validateFieldChars(batch.getStudentId(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getGivenName(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getMiddleName(), "[<>]", "_");
				
				BatchUserEntityHelper.validateFieldChars(batch.getFamilyName(), "[<>]", "_");
				// Email uses the shared email pattern and its own message key instead of the
				// character class used for the other fields.
				BatchUserEntityHelper.validateFieldChars(batch.getEmailAddress(), BatchUserEntityHelper.VALID_EMAILPATTERN, "_", false, BatchUserEntityHelper.INVALID_EMAIL_MSG_KEY);
				
				BatchUserEntityHelper.validateFieldChars(batch.getCompany(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getJobTitle(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getDepartment(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getStreet1(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getStreet2(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getCity(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getState(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getZipCode(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getCountry(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getWebPage(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getHomePhone1(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getBusinessPhone1(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getBusinessFax(), "[<>]", "_");
				BatchUserEntityHelper.validateFieldChars(batch.getMobilePhone(), "[<>]", "_");

								
				persister.persist(batch);
				// BatchUserEnrollment.getId always returns null and setId does nothing, so the
				// saved user is loaded again by name to get a real id for the membership.
				user = loader.loadByUserName(userName);
				userCreated = true;
			}
			// On this line user is never null when reached by creation, but it comes from the
			// reload; a name that fails to reload would fail here.
			Id userId = user.getId();
			
			//check to see if already a member
			CourseMembershipDbLoader courseMembershipLoader = CourseMembershipDbLoader.Default.getInstance();
			CourseMembership courseMembership = null;
			try
			{
				// A lookup that throws counts as "not a member", so the code goes on to create a
				// membership.
				courseMembership = courseMembershipLoader.loadByCourseAndUserId(courseId, userId);
			}
			catch (PersistenceException ignore) {}
			if(courseMembership == null) //we now know that the user is not a member, so lets do it!
			{
				//construct course membership
				CourseMembership mem = new CourseMembership();
				mem.setCourseId(courseId);
				mem.setUserId(userId);
				mem.setRole(myRole);
				// Availability comes from the Course Availability column and stays true if that
				// column is absent, because of the BatchUserEnrollment constructor.
				mem.setIsAvailable(batch.getCourseAvailable());
				CourseMembershipDbPersister persister = CourseMembershipDbPersister.Default.getInstance();
				persister.persist(mem);
				
				// Now we want to get the correct lookup value, eg "Course Builder" etc.
				CourseRoleDbLoader courseRoleLoader = CourseRoleDbLoader.Default.getInstance();
				CourseRole role = courseRoleLoader.loadByIdentifier(myRole.getIdentifier());
				// An organization shows the role's org label, a course shows its course label, for
				// the same role identifier.
				String roleName = isOrg ? role.getOrgName() : role.getCourseName();
				
				// message key depends on whether the user was newly created
				BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
				String key;
				// The key tells apart a user created on this line from an existing user who was
				// only enrolled.
				if (userCreated) {
					key = "courseuser.create.success.new";
				}
				else {
					key = "object.success.available.new";
				}
				// The message arguments are user name, role label and the localized available or
				// unavailable status, taken from the membership just saved.
				success = new BatchSuccess(bundle.getString(key, new Object[] {user.getUserName(), roleName, mem.getIsAvailable() ? commonBundle.getString("status.available") : commonBundle.getString("status.unavailable")}));
			}
		}
		
		return success;	
	}

	/**
	 * Removal is not supported; returning null reports no success for the line.
	 */
	public BatchSuccess remove(String[] line, Object extras)
	{
		//no op
		return null;
	}

	public BatchSuccess previewRemove(String[] line, Object extras)
	{
		//no op
		return null;
	}

	/**
	 * true only when load finds both the user and the course membership.
	 */
	public boolean exists(String[] line, Object extras)
	{
		try
		{
			return load(line, extras) != null;
		}
		catch (KeyNotFoundException e)
		{
		}
		catch (PersistenceException e)
		{
			// Other persistence failures are wrapped because this method declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
		return false;
	}

	public List<PropertyAttributeDefinition> getAttributeDefinitions()
	{
		List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
		// Built from HashMap values, so the list order does not follow column order; use
		// getFixedHeaderRow for that.
		list.addAll(attrdefs.values());
		return list;
	}

	public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
	{
		// The live static map is returned, so changes made by a caller affect every instance.
		return attrdefs;
	}

	public int getKeyColumn()
	{
		return KEY_COLUMN;
	}

	public String getKeyColumnId(String[] line)
	{
		// The key is column 0, the user name, the same value load matches against.
		return line[KEY_COLUMN];
	}

	public List<PropertyAttributeDefinition> getSupportedAttributes()
	{
		return this.getAttributeDefinitions();
	}

	public void init() 
	{
		/* no op */
	}

	public boolean isUniqueAttributeKeyExists()
	{
		// Matches getUniqueAttributeKey, which names UserName as the unique key.
		return true;
	}

	public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
	{
		// No symbolic references are mapped for these columns, in either direction.
		return null;
	}

	public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
	{
		return null;
	}

	public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
	{
		/* no op */
	}

}
