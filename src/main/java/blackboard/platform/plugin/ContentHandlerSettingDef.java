/*
 * Names the properties and columns of a content handler setting; the property names match the def
 * values in ContentHandlerSetting's Column annotations.
 */
package blackboard.platform.plugin;

import blackboard.data.IdentifiableDef;

public interface ContentHandlerSettingDef extends IdentifiableDef
{
  static final String HANDLE = "handle";
  static final String AFFILIATE_CONTEXT_ID = "nodeAffiliateContextId";
  static final String AVAILABLE = "available";
  static final String HANDLE_COLUMN_NAME = "handle";
  static final String AFFILIATE_CONTEXT_ID_COLUMN_NAME = "mi_affiliate_context_pk1";
  static final String AVAILABLE_IND_COLUMN_NAME = "available_ind";        
}
