package blackboard.platform.rest;

/**
 * Serves as a view for REST service data.  Implementers may
 * implement any of the underlying view methods to be returned as
 * the output for a given REST service request.
 *
 *
 */
public interface View
{

  /**
   * 'Summary' view:  used as the base view.
   *
   */
  interface Summary {}

  /**
   * 'Detail' view: used as an expanded view.
   *
   */
  interface Detail extends Summary{}

}
