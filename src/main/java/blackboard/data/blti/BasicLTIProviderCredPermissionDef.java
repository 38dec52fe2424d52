package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for a BasicLTI Provider credential permission.
 *
 */
public interface BasicLTIProviderCredPermissionDef
  extends IdentifiableDef

  {

    public static final String PROVIDER_CRED_ID = "providerCredId";
    public static final String PERMISSION = "permission";

  }
