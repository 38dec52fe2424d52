/*
 * Property names for each mapped LTIResourceHandler column, referenced by the def attribute of the
 * matching @Column; the icon info and message lists have no entries because they are not mapped
 * columns.
 */
package blackboard.data.blti;

import blackboard.data.IdentifiableDef;

/**
 * Definition for an LTIResourceHandler definition.
 *
 */
public interface LTIResourceHandlerDef
  extends IdentifiableDef

  {
    public static final String LTI_TOOL_PROXY_ID = "toolProxyId";
    public static final String RESOURCE_TYPE = "resourceType";
    public static final String RESOURCE_NAME_KEY = "resourceNameKey";
    public static final String RESOURCE_NAME_DEFAULT_VALUE = "resourceNameDefaultValue";
    public static final String DESCRIPTION_KEY = "descriptionKey";
    public static final String DESCRIPTION_DEFAULT_VALUE = "descriptionDefaultValue";
  }
