package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.MethodType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.SettingLevel;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationMethodSettingsDAO extends SimpleDAO<NotificationMethodSetting>
{
  private static final String EUD_METHOD_SETTINGS_ALIAS = "m";

  public NotificationMethodSettingsDAO()
  {
    super(NotificationMethodSetting.class);

    this.getDAOSupport().setPermissionTarget("EudMethodSettings");
  }

  /*
   * Retrieve the notification method settings by criteria.
   */
  @SuppressWarnings("unchecked")
	public List<NotificationMethodSetting> loadByContextAndSettingLevel(ContextType contextType, SettingLevel settingLevel, Id userId, Id courseId)
  {
    // An invalid courseId or userId is not ignored but matched as NULL, so passing none selects
    // only rows with no course or no owner, not rows for every course or owner.
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);
    if(Id.isValid(courseId))
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    if(Id.isValid(userId))
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    
    
    // Returns every matching row; an empty list when nothing matches.
    return this.getDAOSupport().loadList(query);
  }
  
  /**
   * Gets Notification Method Settings for the desired SettingLevel
   * @param settingLevel
   * @param userId
   * @param courseId
   * @return List<NotificationMethodSetting> where the conigured SettingLevel is met.
   */
  public List<NotificationMethodSetting> loadBySettingLevel(SettingLevel settingLevel,
      Id userId, Id courseId)
  {
    // Same course and owner NULL-matching as above, but across all context types.
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);
    if(Id.isValid(courseId))
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    if(Id.isValid(userId))
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    
    return this.getDAOSupport().loadList(query);
  }
  
  /**
   * Gets the MethodSettings for exactly the passed in params
   * @param sourceType
   * @param eventType
   * @param methodType
   * @param contextType
   * @param settingLevel
   * @param userId
   * @param courseId
   * @return NotificationMethodSetting which exactly fits the passed in params
   * @throws KeyNotFoundException
   */
	public NotificationMethodSetting loadBySourceEventContextSettingLevel(
			String sourceType, String eventType, MethodType methodType,
			ContextType contextType, SettingLevel settingLevel, Id userId, Id courseId)
			throws KeyNotFoundException {
    // Every key column is fixed, so at most one row is expected; an invalid id matches only NULL
    // columns.
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.SOURCE_TYPE, sourceType);
    query.addWhere(NotificationMethodSettingsDef.EVENT_TYPE, eventType);
    query.addWhere(NotificationMethodSettingsDef.METHOD_TYPE, methodType);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);
    if(Id.isValid(courseId))
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    if(Id.isValid(userId))
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    else
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    
		// load throws KeyNotFoundException when no row matches, rather than returning null.
		return this.getDAOSupport().load(query);
  }

  
  /**
   * This method updates the field canUserChange (and optionally isEnabled) for all the notification 
   * method settings records for a given notification type and context, optionally limited to the setting's owner
   * @param setting 
   * @param updateEnabled 
   * @param forOneUser if true, only the records of the setting's owner are updated
   * @throws PersistenceRuntimeException, PersistenceException
   */
  public void updateCanUserChangeByNotificationTypeAndContext(NotificationMethodSetting setting, boolean updateEnabled, boolean forOneUser)
    throws PersistenceRuntimeException, PersistenceException
  {
    // Runs as a raw UPDATE outside the DAO object map, so column names in the SQL must match the
    // table, not the Def property names.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().
      runDbQuery(new UpdateEnabledAndCanUserChangeByNotificationTypeAndContext(setting, updateEnabled, forOneUser));
    return;
  }
  
  /**
   * Method type is always part of the filter and course is never, so one call updates the rows of
   * every course for that source, event, context and method.
   */
  private static class UpdateEnabledAndCanUserChangeByNotificationTypeAndContext extends ModificationQuery
  {
    private NotificationMethodSetting _setting = null;
    private boolean _updateEnabled = false;
    private boolean _forOneUser = false;
    
    public UpdateEnabledAndCanUserChangeByNotificationTypeAndContext(NotificationMethodSetting setting,
        boolean updateEnabled, boolean forOneUser)
    {
      // Make sure the setting has an allowable state.
      if (StringUtil.notEmpty(setting.getEventType()) 
          && StringUtil.notEmpty(setting.getSourceType())
          && (setting.getContextType() != null))
      {
        _setting = setting;
        _updateEnabled = updateEnabled;
        _forOneUser = forOneUser;
      }
      else
      {
        throw new IllegalArgumentException("Invalid arguments passed to UpdateCanUserChangeByNotificationTypeAndContext of NotificationMethodSettingsDAO.");
      }      
    }
    
    
    private String getSql()
    {
      StringBuffer sql = new StringBuffer();
      sql.append(" UPDATE eud_method_setting ");
      sql.append(" SET can_user_change_ind=? ");
      // Parameter order here must match the binding order in prepareStatement: can_user_change,
      // then enabled if requested, then the four type columns, then owner if requested.
      if (_updateEnabled)
        sql.append(", enabled_ind=? ");
      sql.append(" WHERE source_type=? ");
      sql.append(" AND event_type=?");
      sql.append(" AND context_type=?");
      sql.append(" AND method_type=?");
      if (_forOneUser)
        sql.append(" AND owner_pk1=? ");
      
      return sql.toString();
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      // Booleans are stored as "Y" or "N" indicator strings.
      String canUserChange = _setting.getCanUserChange() ? "Y" : "N";
      stmt.setString(1,  canUserChange);
      // With updateEnabled, enabled takes slot 2 and the filters move one place; for example
      // source_type is slot 3 instead of 2, and owner slot 7 instead of 6.
      int index = 2;
      if (_updateEnabled)
      {
        String enabled = _setting.getIsEnabled() ? "Y" : "N";
        stmt.setString(index++, enabled);
      }
      stmt.setString(index++, _setting.getSourceType());
      stmt.setString(index++, _setting.getEventType());
      String strContextType = _setting.getContextType().getMappingKey();
      stmt.setString(index++, strContextType);
      String strMethodType = _setting.getMethodType().getMappingKey();
      stmt.setString(index++, strMethodType);
      if (_forOneUser)
        Bb5Util.setId(stmt, index, _setting.getOwnerUserId());
      return stmt;
    }
  }
  
  /**
   * Remove MethodSetting records by SettingLevel and ContextType and, for non-admin levels, UserId and optionally CourseId
   * @param settingLevel
   * @param contextType
   * @param userId ignored for the ADMIN setting level
   * @param courseId if not valid, records are not filtered by course
   */
  public void removeMethodSettings(SettingLevel settingLevel, ContextType contextType, Id userId, Id courseId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(this.getDAOSupport().getMap());
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);
    // ADMIN rows are removed by level and context alone, so userId and courseId have no effect
    // there.
    if(!settingLevel.equals(SettingLevel.ADMIN))
    {
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
        
      // An invalid courseId leaves the course unfiltered, deleting the user's rows for all courses
      // and for none.
      if(Id.isValid(courseId))
        query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    }
    
    this.getDAOSupport().delete(query);
  }
  
  /**
   * Removes the turned off USER_CONTEXT_SPECIFIC records, of every user and course, for the
   * setting's source type, event type, method type and context type.
   * @param setting
   */
  public void removeUserLevelNotificationOffMethodSettings(NotificationMethodSetting setting)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(this.getDAOSupport().getMap());
    query.addWhere(NotificationMethodSettingsDef.SOURCE_TYPE, setting.getSourceType());
    query.addWhere(NotificationMethodSettingsDef.EVENT_TYPE, setting.getEventType());
    query.addWhere(NotificationMethodSettingsDef.METHOD_TYPE, setting.getMethodType());
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, setting.getContextType());
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, SettingLevel.USER_CONTEXT_SPECIFIC);
    query.addWhere(NotificationMethodSettingsDef.ENABLED_IND, Boolean.FALSE);

    this.getDAOSupport().delete(query);
  }

  /**
   * Loads a set of courseIds of courses where user has custom notification method settings
   * @param userId
   * @return Set<Id> courseIds
   */
  public Set<Id> loadCourseIdsWithCustomSettings(Id userId)
  {
    Set<Id> courseIdsSet = null;
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "nautilus/nautilus/load.course.ids.of.user.custom.method.setting");
    query.setResultHandler(new CourseIdQueryResultHandler());
    query.setValue("userId", userId);
    try {

      query.run();

    } catch(Exception e) {
      // A missing key is treated as no data; any other failure is rethrown unchecked.
      if (!(e instanceof KeyNotFoundException))
      {
        throw new PersistenceRuntimeException(e);
      }
    }
    
    List<Set<Id>> results = query.getResults();
    // Returns null, not an empty set, when the query yields no result list.
    if (results != null && !results.isEmpty())
    {
      courseIdsSet = results.get(0);
    }
    
    return courseIdsSet;
  }
  
  @SuppressWarnings("rawtypes")
  private static class CourseIdQueryResultHandler implements ResultHandler 
  {
    public List processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException 
     {
		
       // Always one element, the set, even when no rows are read, so an empty set is returned in
       // that case.
       List results = new ArrayList();
		
       Set<Id> courseIdsSet = new HashSet<Id>();
       while (rst.next())
       {
         // create a course id
         Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt("crsmain_pk1"));
         courseIdsSet.add(courseId);
       }

       // the whole set is returned as the single result
       results.add(courseIdsSet);
		
       return results;
     }
  } 
}
