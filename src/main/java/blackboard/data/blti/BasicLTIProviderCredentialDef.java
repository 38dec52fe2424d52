/*
 * Property names for the credential's key, secret and domain, referenced by the def attribute of
 * each @Column in BasicLTIProviderCredential.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for a BasicLTI Provider credential.
 *
 */
public interface BasicLTIProviderCredentialDef
  extends IdentifiableDef

{
  public static final String KEY = "authKey";
  public static final String SECRET = "authSecret";
  public static final String DOMAIN = "domain";

}
