package blackboard.platform.authentication;

/**
 * Base class which may be used to create post-login URL interceptor plugins.
 */
public abstract class AbstractPostLoginUrlInterceptor implements PostLoginUrlInterceptor
{
}
