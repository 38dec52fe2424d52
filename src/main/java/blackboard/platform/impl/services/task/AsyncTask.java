package blackboard.platform.impl.services.task;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.servlet.processing.ProcessingRequestResponseWrapper;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Abstract class that needs to be implemented to provide API based async tasks,
 * which can run within the context of a parent HTTP session.
 * <br/> <br/>
 * An async task implementation has to implement Callable with wrapper that packages the parent HttpSession
 * information. This is because we want the asnyc task to render under the parent current session but at
 * the same time not hold up the request torisk session expiration. This HTTP extras renders the full
 * flexibility for the asyn task to be made to render under a customized and usable manner with the same kind
 * of capabilities that other typical web controllers have.
 */
public abstract class AsyncTask extends Thread implements Callable<ProcessingRequestResponseWrapper>
{

    /**
     * Id set by whoever submits the task, so its result can be matched back to the request.
     */
    private String _taskId;
    private ProcessingRequestResponseWrapper _wrapper;
    private String _newForward;
    private Map<String, Object> callMethodArgs = null;

    /**
     * Transports the users current session when it invokes a call.
     */
    public abstract ProcessingRequestResponseWrapper call() throws Exception;


    public void setTaskId(String id)
    {
        this._taskId = id;
    }

    public String getTaskId()
    {
        return this._taskId;
    }

    public ProcessingRequestResponseWrapper getWrapper()
    {
        return _wrapper;
    }

    public void setWrapper(ProcessingRequestResponseWrapper wrapperIn)
    {
        this._wrapper = wrapperIn;
    }

    public String getNewForward()
    {
        return _newForward;
    }

    public void setNewForward(String fwd)
    {
        this._newForward = fwd;
    }

    /**
     * Despite the name, this reads the context from the wrapper rather than taking one as a
     * parameter, and returns what the context manager set.
     */
    public Context setContext() throws Exception
    {
        ContextManager ctxMgr = null;
        try
        {
            ctxMgr = ContextManagerFactory.getInstance();
        }
        catch(Exception e)
        {
            // Failure to get the context manager is rethrown unchecked, not as the declared
            // Exception.
            throw new RuntimeException(e);
        }

        // Requires setWrapper to have been called first; a null wrapper or user context fails here
        // with a NullPointerException.
        Context ctx = getWrapper().getUserCtx();

        // Makes the parent session's host, course, user, group and content the current context of
        // the running thread, so the async work renders as that user.
        Context returnCtx =
            ctxMgr.setContext(ctx.getVirtualHost().getId(), ctx.getCourseId(), ctx.getUserId(), ctx.getGroupId(),
                    ctx.getContentId());
        return returnCtx;
    }

    /**
     * @return the callMethodArgs
     */
    public Map<String, Object> getCallMethodArgs()
    {
        return callMethodArgs;
    }

    /**
     * @param callMethodArgs
     *            the callMethodArgs to set
     */
    public void setCallMethodArgs(Map<String, Object> callMethodArgs)
    {
        this.callMethodArgs = callMethodArgs;
    }

}
