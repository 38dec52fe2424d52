/*
 * Maps one row of the lti_service_offered table to an object the persistence layer loads and
 * stores, recording a service a tool proxy offers: its endpoint, REST actions, ld id and formats.
 * Each field is bound to a column by its @Column annotation, whose def names the property with a
 * constant from LTIServiceOfferedDef. The row ties back to its owning LTIToolProxy through
 * _toolProxyId.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

@Table("lti_service_offered")
public class LTIServiceOffered extends AbstractIdentifiable {

  /**
   * One DataType, built from this class, is shared by every record of this type.
   */
  public static final DataType DATA_TYPE = new DataType(LTIServiceOffered.class);

  @Column(value="lti_tool_proxy_pk1", def=LTIServiceOfferedDef.LTI_TOOL_PROXY_ID)
  @RefersTo(LTIToolProxy.class)
  private Id _toolProxyId;

  @Column(value="endpoint", def=LTIServiceOfferedDef.ENDPOINT)
  private String _endpoint;

  @Column(value="rest_actions", def=LTIServiceOfferedDef.REST_ACTIONS)
  private String _restActions;

  @Column(value="ld_id", def=LTIServiceOfferedDef.LD_ID)
  private String _ldId;

  @Column(value="formats", def=LTIServiceOfferedDef.FORMATS)
  private String _formats;

  /**
   * Only the tool proxy id is checked by validation; endpoint, actions, ld id and formats may be
   * null.
   */
  @NotNull(message = "LTIServiceOffered.toolProxyId - is null")
  public Id getToolProxyId() {
    return _toolProxyId;
  }

  public void setToolProxyId(Id toolProxyId) {
    this._toolProxyId = toolProxyId;
  }

  public String getEndpoint() {
    return _endpoint;
  }

  public void setEndpoint(String endpoint) {
    this._endpoint = endpoint;
  }

  public String getRestActions() {
    return _restActions;
  }

  public void setRestActions(String restActions) {
    this._restActions = restActions;
  }

  public String getLdId() {
    return _ldId;
  }

  public void setLdId(String ldId) {
    this._ldId = ldId;
  }

  public String getFormats() {
    return _formats;
  }

  public void setFormats(String formats) {
    this._formats = formats;
  }
}
