package blackboard.platform.session;

/**
 * The kinds of session hash a session is looked up by: the plain one, the one of secure (https)
 * requests, and the one of file server requests.
 */
public enum BbSessionType
{
  Normal, Secure, FileServer
}
