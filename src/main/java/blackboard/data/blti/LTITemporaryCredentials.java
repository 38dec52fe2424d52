/*
 * Maps rows of lti_toolproxy_temp_creds, each holding a registration key and password with an
 * expiration time, tied to a tool proxy by its GUID string rather than by a database id. Plain
 * getters and setters carry the values the persistence layer moves to and from the columns.
 * Nothing in this class compares the expiration with the current time.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("lti_toolproxy_temp_creds")
public class LTITemporaryCredentials extends AbstractIdentifiable {

    public static final DataType DATA_TYPE = new DataType(LTITemporaryCredentials.class);

    @Column(value = "reg_key", def = LTITemporaryCredentialsDef.KEY)
    private String _key;

    @Column(value = "reg_password", def = LTITemporaryCredentialsDef.PASSWORD)
    private String _password;

    /**
     * The Calendar is stored and returned by reference, so changing the object a caller holds also
     * changes this record's value.
     */
    @Column(value = "expiration", def = LTITemporaryCredentialsDef.EXPIRATION)
    private Calendar _expiration;

    @Column(value = "tool_proxy_guid", def = LTITemporaryCredentialsDef.TOOL_PROXY_GUID)
    private String _toolProxyGuid;

    public String getKey() {
      return _key;
    }

    public void setKey(String key) {
      this._key = key;
    }

    public String getPassword() {
      return _password;
    }

    public void setPassword(String password) {
      this._password = password;
    }

    public Calendar getExpiration() {
      return _expiration;
    }

    public void setExpiration(Calendar expiration) {
      this._expiration = expiration;
    }

    public String getToolProxyGuid() {
      return _toolProxyGuid;
    }

    public void setToolProxyGuid(String toolProxyGuid) {
      this._toolProxyGuid = toolProxyGuid;
    }
}
