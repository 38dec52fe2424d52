package blackboard.platform.authentication;

/**
 * General results of a validation attempt against an implementation of an authentication provider.
 *
 */
public enum ValidationStatus {
  /**
   * The failure kinds are kept apart from Continue and Success so callers can tell why a
   * validation did not succeed.
   */
  Error,
  UserDenied,
  UserNotFound,
  Continue,
  Success
}
