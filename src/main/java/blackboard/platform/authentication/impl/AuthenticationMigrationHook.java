package blackboard.platform.authentication.impl;

/**
 * This interface will help define the extension points to migrate from one version
 * of the auth provider to a different.
 *
 */
public interface AuthenticationMigrationHook
{
  /**
   * Extension point id for migration hooks. canHandle is asked first, and migrate runs only on
   * hooks that answer true.
   */
  public static final String POINT = "blackboard.platform.authMigrationHook";
  
  /**
   * Allows an entity to indicate to the caller that it is able to process the requested 
   * migration
   * @param isUpgrade
   * @param fromVersion
   * @return whether this hook can handle the migration
   */
  public boolean canHandle(boolean isUpgrade, String fromVersion);
  
  /**
   * Perform the migration
   */
  public void migrate(boolean isUpgrade) throws Exception;
}
