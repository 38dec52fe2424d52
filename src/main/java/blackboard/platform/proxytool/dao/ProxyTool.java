/*
 * Persistent record of one proxy tool, mapped field by field onto the proxy_tools table through
 * the @Table and @Column annotations. It holds the key of a web-service client row, a version, a
 * GUID, several base URLs, a bundle, a click-through message, a digest algorithm and a set of
 * on/off indicators. Each column is reached through underscore-named accessors, and a few also
 * have camelCase aliases. Several string getters carry length constraints for validation. Equality
 * and hashing compare sixteen of the mapped fields by value, and neither method reads the
 * inherited id.
 */
package blackboard.platform.proxytool.dao;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

@Table("proxy_tools")
public class ProxyTool extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(ProxyTool.class);

  /**
   * Integer key of the web-service client row this tool belongs to; ProxyToolDAO.saveAsXML calls
   * intValue on it to build an Id and load that client, so it must be set before export.
   */
  @Column("ws_client_pk1")
  private Integer _ws_client_pk1;

  @Column(value = "version", multiByte = true)
  private String _version;

  @Column(value = "our_guid", multiByte = true)
  private String _our_guid;

  @Column(value = "baseurl", multiByte = true)
  private String _baseurl;

  @Column(value = "ssl_baseurl", multiByte = true)
  private String _ssl_baseurl;

  @Column(value = "icon_baseurl", multiByte = true)
  private String _icon_baseurl;

  @Column(value = "icon_ssl_baseurl", multiByte = true)
  private String _icon_ssl_baseurl;

  @Column(value = "server_to_server_baseurl", multiByte = true)
  private String _server_to_server_baseurl;

  @Column(value = "bundle", multiByte = true)
  private String _bundle;

  /**
   * The click-through message is the only column flagged lob.
   */
  @Column(value = "click_through_message", multiByte = true, lob = true)
  private String _click_through_message;

  /**
   * The only text column declared with multiByte = false; it is reached solely through
   * getDigestAlgorithm and setDigestAlgorithm, whose property name matches the def value given
   * here.
   */
  @Column(value = "digest_algorithm", multiByte = false, def = "digestAlgorithm")
  private String _digest_algorithm;

  /**
   * The indicator fields are Boolean wrappers and can hold null, but their getters return
   * primitive boolean and unbox, so reading one that was never loaded or set throws
   * NullPointerException.
   */
  @Column("available_ind")
  private Boolean _available_ind;

  @Column("active_ind")
  private Boolean _active_ind;

  @Column("click_req_ind")
  private Boolean _click_req_ind;

  @Column("ssl_ind")
  private Boolean _ssl_ind;

  @Column("course_org_def_avail_ind")
  private Boolean _course_org_def_avail_ind;
  
  /**
   * This flag keeps its wrapper type in its accessors, so null passes through unchanged, and it
   * takes part in neither equals nor hashCode.
   */
  @Column(value = "pending_events_ind", def = "pendingEventsInd")
  private Boolean _pendingEventsInd;

  public Integer get_ws_client_pk1()
  {
    return _ws_client_pk1;
  }

  public void set_ws_client_pk1(Integer _ws_client_pk1)
  {
    this._ws_client_pk1 = _ws_client_pk1;
  }

  /**
   * When validated, the version must be 1 to 32 characters, reported under the message key max.32.
   */
  @Length(min = 1, max = 32, message = "max.32")
  public String get_version()
  {
    return _version;
  }

  public void set_version(String _version) {
    this._version = _version;
  }

  public String get_our_guid() {
    return _our_guid; } 
  public void set_our_guid(String _our_guid) { this._our_guid = _our_guid; } 
  /**
   * When validated, the base URL must be 7 to 256 characters, and both bounds report the key
   * max.256.
   */
  @Length(min=7, max=256, message="max.256")
  public String get_baseurl() {
    return _baseurl; } 
  public void set_baseurl(String _baseurl) { this._baseurl = _baseurl; } 
  @Length(max=256, message="max.256")
  public String get_bundle() {
    return _bundle; } 
  public void set_bundle(String _bundle) { this._bundle = _bundle; } 
  /**
   * These camelCase aliases delegate to the underscore getters, so both property names resolve to
   * the same field values.
   */
  public String getOurGuid() {
    return get_our_guid(); }
  public String getBaseurl() {
    return get_baseurl(); }
  public String getBundle() {
    return get_bundle(); }
  public String get_click_through_message() {
    return _click_through_message; } 
  public void set_click_through_message(String _click_through_message) {
    this._click_through_message = _click_through_message; } 
  public boolean get_available_ind() {
    return _available_ind; } 
  /**
   * The indicator setters take primitive boolean, so once one has been called its field can no
   * longer be null through this path.
   */
  public void set_available_ind(boolean _available) {
    this._available_ind = _available; } 
  public boolean get_active_ind() {
    return _active_ind; } 
  public void set_active_ind(boolean _active) {
    this._active_ind = _active; } 
  public boolean get_click_req_ind() {
    return _click_req_ind; } 
  public void set_click_req_ind(boolean _click_req_ind) { this._click_req_ind = _click_req_ind; } 
  @Length(max=256, message="max.256")
  public String get_ssl_baseurl() {
    return _ssl_baseurl; } 
  public void set_ssl_baseurl(String _ssl_baseurl) { this._ssl_baseurl = _ssl_baseurl; } 
  public boolean get_ssl_ind() {
    return _ssl_ind; } 
  public void set_ssl_ind(boolean _ssl_ind) {
    this._ssl_ind = _ssl_ind; } 
  public boolean get_course_org_def_avail_ind() {
    return _course_org_def_avail_ind; } 
  public void set_course_org_def_avail_ind(boolean _course_org_def_avail_ind) { this._course_org_def_avail_ind = _course_org_def_avail_ind; } 
  /**
   * Folds the same sixteen fields that equals compares into the usual 31-multiplier chain, with
   * null counting as 0, so equal objects hash equally. For example, starting from 1 with
   * _active_ind true, the first step gives 31*1 + Boolean.TRUE.hashCode() = 31 + 1231 = 1262, and
   * that value is then multiplied by 31 for the next field. Overflow wraps silently.
   */
  public int hashCode() {
    int prime = 31;
    int result = 1;
    result = 31 * result + (this._active_ind == null ? 0 : this._active_ind.hashCode());
    result = 31 * result + (this._available_ind == null ? 0 : this._available_ind.hashCode());
    result = 31 * result + (this._baseurl == null ? 0 : this._baseurl.hashCode());
    result = 31 * result + (this._bundle == null ? 0 : this._bundle.hashCode());
    result = 31 * result + (this._click_req_ind == null ? 0 : this._click_req_ind.hashCode());
    result = 31 * result + (this._click_through_message == null ? 0 : this._click_through_message.hashCode());
    result = 31 * result + (this._icon_baseurl == null ? 0 : this._icon_baseurl.hashCode());
    result = 31 * result + (this._icon_ssl_baseurl == null ? 0 : this._icon_ssl_baseurl.hashCode());
    result = 31 * result + (this._our_guid == null ? 0 : this._our_guid.hashCode());
    result = 31 * result + (this._ssl_baseurl == null ? 0 : this._ssl_baseurl.hashCode());
    result = 31 * result + (this._digest_algorithm == null ? 0 : this._digest_algorithm.hashCode());
    result = 31 * result + (this._server_to_server_baseurl == null ? 0 : this._server_to_server_baseurl.hashCode());
    result = 31 * result + (this._ssl_ind == null ? 0 : this._ssl_ind.hashCode());
    result = 31 * result + (this._version == null ? 0 : this._version.hashCode());
    result = 31 * result + (this._ws_client_pk1 == null ? 0 : this._ws_client_pk1.hashCode());
    result = 31 * result + (this._course_org_def_avail_ind == null ? 0 : this._course_org_def_avail_ind.hashCode());
    return result;
  }

  /**
   * Compares field by field: two nulls count as equal, a null on one side only makes the objects
   * differ, and the first mismatch returns false. Because of the instanceof test, a subclass
   * instance can compare equal, and two fresh instances with nothing set are equal.
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ProxyTool))
      return false;
    ProxyTool other = (ProxyTool)obj;
    if (this._active_ind == null) {
      if (other._active_ind != null)
        return false;
    } else if (!this._active_ind.equals(other._active_ind))
      return false;
    if (this._available_ind == null) {
      if (other._available_ind != null)
        return false;
    } else if (!this._available_ind.equals(other._available_ind))
      return false;
    if (this._baseurl == null) {
      if (other._baseurl != null)
        return false;
    } else if (!this._baseurl.equals(other._baseurl))
      return false;
    if (this._bundle == null) {
      if (other._bundle != null)
        return false;
    } else if (!this._bundle.equals(other._bundle))
      return false;
    if (this._click_req_ind == null) {
      if (other._click_req_ind != null)
        return false;
    } else if (!this._click_req_ind.equals(other._click_req_ind))
      return false;
    if (this._click_through_message == null) {
      if (other._click_through_message != null)
        return false;
    } else if (!this._click_through_message.equals(other._click_through_message))
      return false;
    if (this._our_guid == null) {
      if (other._our_guid != null)
        return false;
    } else if (!this._our_guid.equals(other._our_guid))
      return false;
    if (this._icon_baseurl == null) {
      if (other._icon_baseurl != null)
        return false;
    } else if (!this._icon_baseurl.equals(other._icon_baseurl))
      return false;
    if (this._icon_ssl_baseurl == null) {
      if (other._icon_ssl_baseurl != null)
        return false;
    } else if (!this._icon_ssl_baseurl.equals(other._icon_ssl_baseurl))
      return false;
    if (this._ssl_baseurl == null) {
      if (other._ssl_baseurl != null)
        return false;
    } else if (!this._ssl_baseurl.equals(other._ssl_baseurl))
      return false;
    if (this._digest_algorithm == null) {
      if (other._digest_algorithm != null)
        return false;
    } else if (!this._digest_algorithm.equals(other._digest_algorithm))
      return false;
    if (this._server_to_server_baseurl == null) {
      if (other._server_to_server_baseurl != null)
        return false;
    } else if (!this._server_to_server_baseurl.equals(other._server_to_server_baseurl))
      return false;
    if (this._ssl_ind == null) {
      if (other._ssl_ind != null)
        return false;
    } else if (!this._ssl_ind.equals(other._ssl_ind))
      return false;
    if (this._version == null) {
      if (other._version != null)
        return false;
    } else if (!this._version.equals(other._version))
      return false;
    if (this._ws_client_pk1 == null) {
      if (other._ws_client_pk1 != null)
        return false;
    } else if (!this._ws_client_pk1.equals(other._ws_client_pk1))
      return false;
    if (this._course_org_def_avail_ind == null) {
      if (other._course_org_def_avail_ind != null)
        return false;
    } else if (!this._course_org_def_avail_ind.equals(other._course_org_def_avail_ind))
      return false;
    return true;
  }

  /**
   * The server-to-server URL and both icon URLs share the 256-character upper bound and have no
   * minimum.
   */
  @Length(max=256, message="max.256")
  public String get_server_to_server_baseurl() {
    return _server_to_server_baseurl; } 
  public void set_server_to_server_baseurl(String _server_to_server_baseurl) { this._server_to_server_baseurl = _server_to_server_baseurl; } 
  @Length(max=256, message="max.256")
  public String get_icon_baseurl() {
    return _icon_baseurl; } 
  public void set_icon_baseurl(String _icon_baseurl) { this._icon_baseurl = _icon_baseurl; } 
  @Length(max=256, message="max.256")
  public String get_icon_ssl_baseurl() {
    return _icon_ssl_baseurl; } 
  public void set_icon_ssl_baseurl(String _icon_ssl_baseurl) { this._icon_ssl_baseurl = _icon_ssl_baseurl;
  } 
  public String getDigestAlgorithm() { return _digest_algorithm; } 
  public void setDigestAlgorithm(String digest_algorithm) { this._digest_algorithm = digest_algorithm; }

	public Boolean getPendingEventsInd() {
		return _pendingEventsInd;
	}

	public void setPendingEventsInd(Boolean pendingEventsInd) {
		_pendingEventsInd = pendingEventsInd;
	}

}
