/*
 * Names the Response properties used in ResponseDbMap; each constant's name follows its column
 * (DEPLOYMENT_PK1 for deployment_pk1), while its value is the property name, such as
 * "deploymentId".
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.BbObjectDef;

public abstract interface ResponseDef extends BbObjectDef
{
  public static final String DEPLOYMENT_PK1 = "deploymentId";
  public static final String MATERIALIZED_LIST_PK1 = "parentMaterializedListId";
  public static final String EMAIL_ADDRESS = "emailAddress";
  public static final String TOKEN = "token";
  public static final String STATUS = "status";
  public static final String RECEIVED_DATE = "receivedDate";
  public static final String INCLUDE_IN_REPORT = "includeInReports";
  public static final String USER_ID = "userId";
}
