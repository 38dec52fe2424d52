/*
 * Persistent key, secret and domain triple stored in blti_provider_cred, with each field mapped to
 * a column and to a property name from BasicLTIProviderCredentialDef. Permission rows in
 * BasicLTIProviderCredPermission point back here through their foreign key.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

/**
 * Represents basic LTI provider credential.
 *
 */
@Table("blti_provider_cred")
public class BasicLTIProviderCredential 
extends AbstractIdentifiable
{

  public static final DataType DATA_TYPE = new DataType(BasicLTIProviderCredential.class);

  /**
   * All three string columns here are mapped with multiByte=true.
   */
  @Column(value="auth_key", def=BasicLTIProviderCredentialDef.KEY, multiByte=true)
  private String _key;

  @Column(value="auth_secret", def=BasicLTIProviderCredentialDef.SECRET, multiByte=true)
  private String _secret;

  @Column(value="domain_name", def=BasicLTIProviderCredentialDef.DOMAIN, multiByte=true)
  private String _domain;

  /**
   * Key, secret and domain share the same 255-character maximum, and each reports under the blti
   * bundle with its own message key.
   */
  @Length(max = 255, message = "validation.key.length", bundle = "blti")
  public String getKey() {
    return(_key);
  }

  public void setKey(String key) {
    _key = key;
  }

  @Length(max = 255, message = "validation.secret.length", bundle = "blti")
  public String getSecret() {
    return(_secret);
  }

  public void setSecret(String secret) {
    _secret = secret;
  }

  @Length(max = 255, message = "validation.domain.length", bundle = "blti")
  public String getDomain() {
    return(_domain);
  }

  public void setDomain(String domain) {
    _domain = domain;
  }

}
