package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * DAO for general notification settings over the "EudGeneralSettings" mapping.
 */
public class NotificationGeneralSettingsDAO extends SimpleDAO<NotificationGeneralSetting>
{
  private static final String EUD_GENERAL_SETTINGS_ALIAS = "g";
  
   public NotificationGeneralSettingsDAO()
   {
     super(NotificationGeneralSetting.class, "EudGeneralSettings");
   }
 
    
  /**
   * Create a simple select query to load NotificationGeneralSetting based on the level on where the setting
   * is coming from so you are not always passing the user associated with this setting
   * 
   * If settingLevel Is ADMIN: loads NotificationGeneralSetting of ADMIN type, 
   * otherwise: loads NotificationGeneralSetting of that level for the given user and context type. 
   * 
   * @param settingLevel
   * @param userId
   * @param contextType
   * @return
   */
  public List<NotificationGeneralSetting> loadBySettingLevel(NotificationGeneralSetting.GeneralSettingLevel settingLevel,
    Id userId, NotificationMethodSetting.ContextType contextType)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_GENERAL_SETTINGS_ALIAS);
    query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
    // ADMIN settings ignore userId and contextType; every other level filters on both as passed.
    if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN))
    {
      query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
      query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);      
    }
    return getDAOSupport().loadList(query);
  }

  /**
   * Loads a specific setting by attribute name
   * 
   * @param attributeName
   * @param settingLevel
   * @param userId
   * @param contextType
   * @return
   * @throws KeyNotFoundException
   */
  public NotificationGeneralSetting loadByAttributeAndSettingLevel(String attributeName,
    NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId,
    blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType contextType) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_GENERAL_SETTINGS_ALIAS);
    query.addWhere(NotificationGeneralSettingsDef.ATTRIBUTE_NAME, attributeName);
    query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
    if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN))
    {
      query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
      query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
      
    }
    // Throws KeyNotFoundException when no row matches the attribute, level and, for non-ADMIN
    // levels, owner and context.
    return getDAOSupport().load(query);
    
  }
  
  /**
   * Remove Notification General Setting for a specific attribute
   * For non-admin levels only the settings of the given user (and context type, if given) are removed
   * @param attributeName
   * @param settingLevel
   * @param userId
   * @param contextType
   */
  public void removeByAttributeContextSettingLevel(String attributeName,
    NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId,
    blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType contextType)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    query.addWhere(NotificationGeneralSettingsDef.ATTRIBUTE_NAME, attributeName);
    query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
    
    if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN))
    {
      query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
      // A null context type removes the user's rows for every context type.
      if( contextType != null ) {
        query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
      }      
      
    }
    
    getDAOSupport().delete(query);
  }
  
 
  /**
   * Custom update query to write the CAN_USER_CHANGE_IND.
   * Set the value based on the passed in req updateValue flag 
   *
   * @throws PersistenceRuntimeException
   */
  public void updateValueAndCanUserChangeForAll(NotificationGeneralSetting setting, boolean updateValue) throws PersistenceRuntimeException
  {
      // Affects every row with the setting's attribute name, whatever its level, owner or context.
      getDAOSupport().execute(new UpdateValueAndCanUserChangeForAll(setting, updateValue));
  }
  
  private static class UpdateValueAndCanUserChangeForAll extends ModificationQuery
  {
    private NotificationGeneralSetting _setting = null;
    private boolean _updateValue = false;

    public UpdateValueAndCanUserChangeForAll(NotificationGeneralSetting setting,boolean updateValue)
    {
      // The attribute name is the only WHERE filter, so an empty one is rejected when the query is
      // built.
      if (StringUtil.notEmpty(setting.getAttributeName()))
      {
        _setting = setting;
        _updateValue = updateValue;
      }
      else
      {
        throw new IllegalArgumentException(
            "Invalid arguments passed to UpdateValueAndCanUserChangeForAll of NotificationGeneralSettingsDAO.");
      }
    }
    

    private  String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" UPDATE eud_general_setting ");
      sql.append(" SET can_user_change_ind=? ");
      // The value column is included only when updateValue is set; getCanUserChange is always
      // written.
      if (_updateValue)
      {
        sql.append(", attribute_value=? ");        
      }
      sql.append(" WHERE attribute_name=? ");
      
      return sql.toString();
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());

      // Stored as "Y" or "N".
      final String canUsrChange = (_setting.getCanUserChange()) ? "Y" : "N";          
      stmt.setString(1, canUsrChange);
      // Placeholder order must follow getSql: with a value it is 1 indicator, 2 value, 3 name;
      // without one it is 1 indicator, 2 name.
      int index = 2;        
      if (_updateValue)
      {
        stmt.setString(index++, _setting.getAttributeValue());        
      }
      
            
      //Set name last, it is the parameter of the WHERE clause
      stmt.setString(index, _setting.getAttributeName());
      return stmt;
    }
  }
  
  /**
   * Remove all general settings for the owner/user and context type
   * @param settingLevel
   * @param userId
   * @param contextType
   */
  public void removeGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId,
      NotificationMethodSetting.ContextType contextType)
    {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
      query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
      
      // For non-ADMIN levels only the given user's rows are removed, and a null context type
      // matches all of them.
      if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN))
      {
        query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
        if (contextType != null)
        {
          query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
        }
      }
      getDAOSupport().delete(query);
    }
}
