package blackboard.platform.contentsystem.manager;

import blackboard.data.Identifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;

/**
 * Two styles of call sit side by side: deprecated overloads take Course, CourseMembership or User
 * objects, and the others take principal and resource ids as strings. The two updateAccessControl
 * overloads order their flags differently. The deprecated one takes deletable before
 * permissionable, the recursive one permissionable before deletable, so check positional booleans
 * against the overload used.
 */
public interface SecurityManager 
{
  /**
   * Methods take these as varargs, so one call can grant, revoke or check several permission types
   * at once.
   */
  enum PermissionType { Readable, Permissionable, Deletable, Writeable };
  
  /**
   * Grants read permissions on the content to the users of the course.
   * 
   * @param content              - target content
   * @param course               - course whose users receive read access
   */
  @Deprecated
  void grantReadForTargetCourseUsers(Content content, Course course) 
      throws PersistenceException;
  
  /**
   * Determines if the resource provided is publicly readable
   * 
   * @param resourceId   - the resource in which to check for public read access
   * @return             - returns true if the resource is publicly readable, otherwise false
   * @throws             - throws a persistence exception on error
   */
  boolean isPubliclyReadable(String resourceId) throws PersistenceException;
  
  /**
   * Determines if the user has the given permissions on the resource provided
   * 
   * @param resource     - the resource in which to check for permissions
   * @return             - returns true if the user has the permissions on the resource, otherwise false
   * @throws             - throws a persistence exception on error
   */
  @Deprecated
  boolean userHasPermissions(User user, Resource resource, PermissionType... permTypes) throws PersistenceException;
  
  /**
   * Determines if the principal has the given permissions on the resource provided
   * 
   * @param resource     - the resource in which to check for permissions
   * @return             - returns true if the principal has the permissions on the resource, otherwise false
   * @throws             - throws a persistence exception on error
   */
  @Deprecated
  boolean principalIdHasPermissions(String principalId, Resource resource, PermissionType... permTypes) throws PersistenceException;
  
  /**
   * Determines if the principal has the given permissions on the resource provided
   * 
   * @param resourceId   - the resource in which to check for permissions
   * @return             - returns true if the principal has the permissions on the resource, otherwise false
   * @throws             - throws a persistence exception on error
   */
  boolean principalIdHasPermissions(String principalId, String resourceId, PermissionType... permTypes) throws PersistenceException;
  
  /**
   * Determines if the current user has modify access on the resource provided
   * 
   * @param resource     - the resource in which to check for permissions
   * @return             - returns true if the user has modify access on the resource, otherwise false
   * @throws             - throws a persistence exception on error
   */
  boolean canUserModify(Resource resource) throws PersistenceException;
  
  boolean isOwner(Resource resource) throws PersistenceException;
  
  /**
   * Determines if the current user has delete access on the resource provided
   * 
   * @param resource     - the resource in which to check for permissions
   * @return             - returns true if the user has delete access on the resource, otherwise false
   * @throws             - throws a persistence exception on error
   */
  boolean canUserDelete(Resource resource) throws PersistenceException;

  /**
   * Updates the access control of the principal on the resource. The values for readable,
   * deletable, permissionable, and writeable are set based on the supplied values.
   * @param principalId
   * @param resourceId
   * @param readable
   * @param deletable
   * @param permissionable
   * @param writeable
   * @throws PersistenceException
   */
  @Deprecated
  void updateAccessControl(String principalId, String resourceId, boolean readable,
      boolean deletable, boolean permissionable, boolean writeable)
      throws PersistenceException;

  /**
   * Updates the access control of the principal on the resource. The values for readable,
   * deletable, permissionable, and writeable are set based on the supplied values. The recursive
   * flag dictates if the permissions should be applied to child resources.
   * @param principalId
   * @param resourceId
   * @param readable
   * @param permissionable
   * @param deletable
   * @param writeable
   * @param recursive
   * @throws PersistenceException
   */
  void updateAccessControl(String principalId, String resourceId, boolean readable,
      boolean permissionable, boolean deletable, boolean writeable, boolean recursive)
      throws PersistenceException;  
  
  /**
   * Deprecated. The id-based grantPermissions(String, String, boolean, PermissionType...) further
   * down is the non-deprecated way to grant.
   */
  @Deprecated
  void grantPermissions(String principalId, User user, PermissionType... permissions)
      throws PersistenceException;
  
  /**
   * Not deprecated. It is named for recursion like revokePermissionsRecurse and
   * purgePermissionsRecurse, and takes no recursive flag of its own.
   */
  void grantPermissionsRecurse(String principalId, String resourceId, PermissionType... permissions)
      throws PersistenceException;
  
  /**
   * Deprecated Course overload without a recursive flag. The overloads with a boolean follow
   * below.
   */
  @Deprecated
  void grantPermissions(String principalId, Course course, PermissionType... permissions)
      throws PersistenceException;
  
  @Deprecated
  void grantPermissions(String principalId, CourseMembership courseMembership, PermissionType... permissions)
      throws PersistenceException;
  
  @Deprecated
  void grantPermissions(String principalId, CourseMembership courseMembership, boolean recursive, PermissionType... permissions)
      throws PersistenceException;
  
  @Deprecated
  void grantPermissions(String principalId, Course course, boolean recursive, PermissionType... permissions)
      throws PersistenceException;

  /**
   * The User parameter is named resource here, unlike the user parameter of the other User
   * overloads.
   */
  @Deprecated
  void grantPermissions(String principalId, User resource, boolean recursive, PermissionType... permissions)
      throws PersistenceException;
  
  /**
   * Takes the Resource before the principal id, the reverse of every other grantPermissions
   * overload.
   */
  @Deprecated
  void grantPermissions(Resource resource, String principalId, PermissionType... permissions)
      throws PersistenceException;
  
  /**
   * This removes all permissions for the passed Resource and the passed principal.
   * 
   * @param principalId    - the principal receiving permission revocation
   * @param resourceId     - the resource receiving permission revocation 
   * @param recursive      - A flag which identifies if the permission revocation should recurse down into child resources
   * @throws PersistenceException
   */
  void purgePermissions(String principalId, String resourceId, boolean recursive) throws PersistenceException;

  /**
   * This removes all permissions for the passed Resource and recursive all of its children
   * 
   * @param principalId    - the principal receiving permission revocation
   * @param resourceId     - the resource receiving permission revocation 
   * @throws PersistenceException
   */
  void purgePermissionsRecurse(String principalId, String resourceId) throws PersistenceException;
  
  
  /**
   * This removes all permissions of the passed principal on the passed user.
   * 
   * @param principalId    - the principal receiving permission revocation
   * @param user           - the user receiving permission revocation 
   * @throws PersistenceException
   */
  @Deprecated
  void purgePermissions(String principalId, User user) throws PersistenceException;

  /**
   * Deprecated object forms of purgePermissions. purgePermissions(String, String, boolean) and
   * purgePermissionsRecurse take ids instead.
   */
  @Deprecated
  void purgePermissions(String principalId, CourseMembership courseMembership) throws PersistenceException;
  
  @Deprecated
  void purgePermissions(String principalId, Course course) throws PersistenceException;
  
  /**
   * These overloads carry a recursive flag; the two-argument forms above carry none.
   */
  @Deprecated
  void purgePermissions(String principalId, User user, boolean recursive) throws PersistenceException;

  @Deprecated
  void purgePermissions(String principalId, CourseMembership courseMembership, boolean recursive) throws PersistenceException;
  
  @Deprecated
  void purgePermissions(String principalId, Course course, boolean recursive) throws PersistenceException;
    
  /**
   * Grants permissions to the principal on the specified resource.
   * 
   * @param resourceId           - resource receiving permission
   * @param recursive            - true if permissions should be propagated to all children
   * @param permissionTypes      - The permissions to grant
   */  
  void grantPermissions(String principalId, String resourceId, boolean recursive, PermissionType... permissionTypes) 
      throws PersistenceException;
  
  /**
   * Revokes permissions of the principal on the specified resource
   * 
   * @param resourceId           - resource receiving permission revocation
   * @param recursive            - true if permissions should be propagated
   * @param permissionTypes      - the permission type to be revoked
   */  
  void revokePermissions(String principalId, String resourceId, boolean recursive, PermissionType... permissionTypes) 
      throws PersistenceException;
    
  /**
   * Revokes permissions of the principal on the specified resource and recursively on all children
   * 
   * @param resourceId           - resource receiving permission revocation
   * @param permissionTypes      - the permission type to be revoked
   */  
  void revokePermissionsRecurse(String principalId, String resourceId,
      PermissionType... permissionTypes) throws PersistenceException;
  
  /**
   * Deprecated object forms of revokePermissions. The id-based revokePermissions and
   * revokePermissionsRecurse above are not deprecated.
   */
  @Deprecated
  void revokePermissions(String principalId, CourseMembership courseMembership,
      PermissionType... permissions) throws PersistenceException;
  
  /**
   * Here the recursion flag is named courseDescendants rather than recursive.
   */
  @Deprecated
  void revokePermissions(String principalId, CourseMembership courseMembership,
      boolean courseDescendants, PermissionType... permissions) throws PersistenceException;
  
  @Deprecated
  void revokePermissions(String principalId, Course course,
      PermissionType... permissions) throws PersistenceException;

  @Deprecated
  void revokePermissions(String principalId, Course course,
      boolean courseDescendants, PermissionType... permissions) throws PersistenceException;

  @Deprecated
  void revokePermissions(String principalId, User user,
      PermissionType... permissions) throws PersistenceException;
 
  /**
   * Here the recursion flag is named userDescendants.
   */
  @Deprecated
  void revokePermissions(String principalId, User user,
      boolean userDescendants, PermissionType... permissions) throws PersistenceException;

  /**
   * Produces a principal id string from an Identifiable object. The id-based methods above take
   * principals as such strings.
   */
  String getPrincipalIdByObject(Identifiable id);
}
