package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.plugin.ContentHandler;

import java.io.File;

/**
 * A place where a basic LTI tool of a domain configuration is offered: either as a tool of its
 * own or as a content type that instructors create links of. A placement may have its own key
 * and secret; otherwise launches use those of its domain configuration.
 */
@Table("blti_placement")
public class BasicLTIPlacement
extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BasicLTIPlacement.class);

  /**
   * Codes A and C pair with Application and ContentHandler in declaration order.
   */
  @EnumValueMapping(values={"A","C"})
  public enum Type {
    Application,
    ContentHandler
  }

  @Column(value="blti_domain_config_pk1")
  @RefersTo(BasicLTIDomainConfig.class)
  private Id _basicLTIDomainConfigId;

  @Column(value="placement_type")
  private Type _type;

  @Column(value="name", multiByte=true)
  private String _name;

  @Column(value="description", multiByte=true)
  private String _description;

  @Column(value="handle", multiByte=true)
  private String _handle;

  @Column(value="url", multiByte=true)
  private String _url;

  @Column(value="auth_key", multiByte=true)
  private String _key;

  @Column(value="auth_secret", multiByte=true)
  private String _secret;

  @Column(value="content_handlers_pk1")
  @RefersTo(ContentHandler.class)
  private Id _contentHandlerId;

  @Column(value="icon_name", multiByte=true)
  private String _iconName;

  /**
   * Not mapped: the icon file, set when an icon is uploaded or when the placement is loaded with
   * its icons.
   */
  private File _icon;

  public Id getBasicLTIDomainConfigId() {
    return _basicLTIDomainConfigId;
  }

  public void setBasicLTIDomainConfigId(Id basicLTIDomainConfigId) {
    _basicLTIDomainConfigId = basicLTIDomainConfigId;
  }

  public Type getType() {
    return _type;
  }

  public void setType(Type type) {
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    _description = description;
  }

  public String getHandle() {
    return _handle;
  }

  public void setHandle(String handle) {
    _handle = handle;
  }

  public String getUrl() {
    return _url;
  }

  public void setUrl(String url) {
    _url = url;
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

  public Id getContentHandlerId() {
    return _contentHandlerId;
  }

  public void setContentHandlerId(Id contentHandlerId) {
    _contentHandlerId = contentHandlerId;
  }

  /**
   * @return the file name of the icon in the placements' data folder, or null
   */
  public String getIconName() {
    return _iconName;
  }

  public void setIconName(String iconName) {
    _iconName = iconName;
  }

  public File getIcon() {
    return _icon;
  }

  public void setIcon(File icon) {
    _icon = icon;
  }
}
