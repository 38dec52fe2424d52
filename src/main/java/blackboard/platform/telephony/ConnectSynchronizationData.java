package blackboard.platform.telephony;

import java.util.Calendar;

/**
 * Settings of the user synchronization with the telephony provider. They are kept in the system
 * registry under the keys given here; the password is only held for one synchronization and never
 * stored.
 */
public class ConnectSynchronizationData
{
  private static final String KEY_CONNECT_USER_NAME = "connect_sync_user_name";
  private static final String KEY_INSTITUTION_SIS_CODE = "connect_sync_institution_sis_code";
  private static final String KEY_MAPPING_KEY_FIELD = "connect_sync_mapping_key_field";
  private static final String KEY_SMS_PHONE_FIELD = "connect_sync_sms_phone_field";
  private static final String KEY_T2V_PHONE_FIELD = "connect_sync_t2v_phone_field";
  private static final String KEY_LAST_SYNCHRONIZATION_DATE = "connect_sync_last_date";

  private String _connectUserName;
  private String _connectUserPassword;
  private String _institutionSisCode;
  private String _mappingKeyField;
  private String _smsPhoneField;
  private String _t2vPhoneField;
  private Calendar _lastSynchronzationDate;

  public static String getConnectUserNameKey()
  {
    return KEY_CONNECT_USER_NAME;
  }

  public static String getInstitutionSisCodeKey()
  {
    return KEY_INSTITUTION_SIS_CODE;
  }

  public static String getMappingKeyFieldKey()
  {
    return KEY_MAPPING_KEY_FIELD;
  }

  public static String getSmsPhoneFieldKey()
  {
    return KEY_SMS_PHONE_FIELD;
  }

  public static String getT2vPhoneFieldKey()
  {
    return KEY_T2V_PHONE_FIELD;
  }

  public static String getLastSynchronzationDateKey()
  {
    return KEY_LAST_SYNCHRONIZATION_DATE;
  }

  public String getConnectUserName()
  {
    return _connectUserName;
  }

  public void setConnectUserName(String connectUserName)
  {
    _connectUserName = connectUserName;
  }

  public String getConnectUserPassword()
  {
    return _connectUserPassword;
  }

  public void setConnectUserPassword(String connectUserPassword)
  {
    _connectUserPassword = connectUserPassword;
  }

  public String getInstitutionSisCode()
  {
    return _institutionSisCode;
  }

  public void setInstitutionSisCode(String institutionSisCode)
  {
    _institutionSisCode = institutionSisCode;
  }

  /**
   * @return the name of the user attribute whose value identifies the user to the provider
   */
  public String getMappingKeyField()
  {
    return _mappingKeyField;
  }

  public void setMappingKeyField(String mappingKeyField)
  {
    _mappingKeyField = mappingKeyField;
  }

  /**
   * @return the name of the user attribute holding the number for text messages
   */
  public String getSmsPhoneField()
  {
    return _smsPhoneField;
  }

  public void setSmsPhoneField(String smsPhoneField)
  {
    _smsPhoneField = smsPhoneField;
  }

  /**
   * @return the name of the user attribute holding the number for voice messages
   */
  public String getT2vPhoneField()
  {
    return _t2vPhoneField;
  }

  public void setT2vPhoneField(String t2vPhoneField)
  {
    _t2vPhoneField = t2vPhoneField;
  }

  public Calendar getLastSynchronzationDate()
  {
    return _lastSynchronzationDate;
  }

  public void setLastSynchronzationDate(Calendar lastSynchronzationDate)
  {
    _lastSynchronzationDate = lastSynchronzationDate;
  }
}
