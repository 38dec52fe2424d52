package blackboard.data.blti;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * How the server treats basic LTI tool providers of one domain: whether links to them may be
 * used, with which key and secret launches are signed, and which user data is sent. The hosts
 * of the domain are kept in their own table and loaded with the configuration.
 */
@Table("blti_domain_config")
public class BasicLTIDomainConfig
extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BasicLTIDomainConfig.class);

  /**
   * Codes A, E and N pair with Approved, Excluded and NeedsApproval in declaration order.
   */
  @EnumValueMapping(values={"A","E","N"})
  public enum Status {
    Approved,
    Excluded,
    NeedsApproval
  }

  /**
   * Codes N, S and A pair with Never, SslOnly and Always in declaration order.
   */
  @EnumValueMapping(values={"N","S","A"})
  public enum SendUserData {
    Never,
    SslOnly,
    Always
  }

  @Column(value="config_status")
  private Status _status;

  @Column(value="auth_key", multiByte=true)
  private String _key;

  @Column(value="auth_secret", multiByte=true)
  private String _secret;

  @Column(value="send_user_data")
  private SendUserData _sendUserData;

  @Column(value="send_role_ind")
  private boolean _sendRole;

  @Column(value="send_name_ind")
  private boolean _sendName;

  @Column(value="send_email_ind")
  private boolean _sendEmail;

  @Column(value="send_batch_uid_ind")
  private boolean _sendBatchUid;

  @Column(value="use_splash_ind")
  private boolean _useSplash;

  @Column(value={"splash_message", "splash_format_type"}, multiByte=true, lob=true)
  private FormattedText _splashMessage;

  /**
   * Not mapped columns: the hosts are kept in blti_domain_host, the counts are computed.
   */
  private BasicLTIDomainHost _primaryHost;
  private List<BasicLTIDomainHost> _secondaryHosts = new ArrayList<BasicLTIDomainHost>();
  private int _linkCount;
  private int _placementCount;

  public Status getStatus() {
    return _status;
  }

  public void setStatus(Status status) {
    _status = status;
  }

  public String getKey() {
    return _key;
  }

  public void setKey(String key) {
    _key = key;
  }

  public String getSecret() {
    return _secret;
  }

  public void setSecret(String secret) {
    _secret = secret;
  }

  public SendUserData getSendUserData() {
    return _sendUserData;
  }

  public void setSendUserData(SendUserData sendUserData) {
    _sendUserData = sendUserData;
  }

  public boolean isSendRole() {
    return _sendRole;
  }

  public void setSendRole(boolean sendRole) {
    _sendRole = sendRole;
  }

  public boolean isSendName() {
    return _sendName;
  }

  public void setSendName(boolean sendName) {
    _sendName = sendName;
  }

  public boolean isSendEmail() {
    return _sendEmail;
  }

  public void setSendEmail(boolean sendEmail) {
    _sendEmail = sendEmail;
  }

  public boolean isSendBatchUid() {
    return _sendBatchUid;
  }

  public void setSendBatchUid(boolean sendBatchUid) {
    _sendBatchUid = sendBatchUid;
  }

  public boolean isUseSplash() {
    return _useSplash;
  }

  public void setUseSplash(boolean useSplash) {
    _useSplash = useSplash;
  }

  public FormattedText getSplashMessage() {
    return _splashMessage;
  }

  public void setSplashMessage(FormattedText splashMessage) {
    _splashMessage = splashMessage;
  }

  public BasicLTIDomainHost getPrimaryHost() {
    return _primaryHost;
  }

  public void setPrimaryHost(BasicLTIDomainHost primaryHost) {
    _primaryHost = primaryHost;
  }

  /**
   * Never null; the live list is returned.
   */
  public List<BasicLTIDomainHost> getSecondaryHosts() {
    return _secondaryHosts;
  }

  public void setSecondaryHosts(List<BasicLTIDomainHost> secondaryHosts) {
    _secondaryHosts = secondaryHosts == null ? new ArrayList<BasicLTIDomainHost>() : secondaryHosts;
  }

  /**
   * @return the number of course links to the domain, as counted by loadAllWithCounts
   */
  public int getLinkCount() {
    return _linkCount;
  }

  public void setLinkCount(int linkCount) {
    _linkCount = linkCount;
  }

  /**
   * @return the number of tool placements of the configuration, as counted by loadAllWithCounts
   */
  public int getPlacementCount() {
    return _placementCount;
  }

  public void setPlacementCount(int placementCount) {
    _placementCount = placementCount;
  }
}
