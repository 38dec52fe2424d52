/*
 * Property names that EMailMLMemberMappingFactory binds to email_list_member columns.
 */
package blackboard.platform.listmanager.service.impl;

public interface EMailMLMemberDef
{
  public static final String ID         = "id";
  public static final String ML_ID      = "MLId";
  public static final String EMAIL_ADDRESS  = "email";
}
