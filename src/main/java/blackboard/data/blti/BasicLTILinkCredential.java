/*
 * Maps one row of blti_link_cred: the id of a content item together with the key and secret stored
 * for it, both kept in multi-byte columns.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * The key and secret that one basic LTI link is launched with, instead of those of its domain.
 */
@Table("blti_link_cred")
public class BasicLTILinkCredential
extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BasicLTILinkCredential.class);

  /**
   * Foreign key, through course_contents_pk1, to the Content item whose launches use this key and
   * secret.
   */
  @Column(value="course_contents_pk1")
  @RefersTo(Content.class)
  private Id _contentId;

  @Column(value="auth_key", multiByte=true)
  private String _key;

  /**
   * Held as a plain string field; getSecret returns it as it was set.
   */
  @Column(value="auth_secret", multiByte=true)
  private String _secret;

  public Id getContentId() {
    return _contentId;
  }

  public void setContentId(Id contentId) {
    _contentId = contentId;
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
}
