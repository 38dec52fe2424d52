/*
 * Property names referenced by the def attribute of each @Column in LTIIconInfo: one for the
 * handler foreign key and three for its strings.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTIIconInfo definition.
 *
 */
public interface LTIIconInfoDef
  extends IdentifiableDef
  {
    public static final String LTI_RESOURCE_HANDLER_ID = "resourceHandlerId";
    public static final String DEFAULT_LOCATION = "defaultLocation";
    public static final String LTI_KEY = "ltiKey";
    public static final String ICON_STYLE = "iconStyle";
    
  }
