/*
 * Names the RecipientImpl properties that RecipientDbMap maps; the loader and persister repeat
 * parentListId as a literal, so a change here must be matched there.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * Columns in deployment_recipient table
 */
public interface RecipientDef extends BbObjectDef
{
  public static final String RECIPIENT_LIST_PK1 = "parentListId";
  public static final String USER_PK1 = "userId";
  public static final String COURSE_PK1 = "courseId";
  public static final String EMAIL_ADDRESS_PK1 = "emailAddress";
}
