package blackboard.platform.ws;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.ws.anns.AuthenticatedMethod;

import java.lang.reflect.Method;

public class AxisHelpers {

    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

    public static boolean saveContextAndValidate(String webservice, String operation, String fromAddress, String transport) {
        // Always returns true; validation happens later in logAndValidateMethodCallBefore.
        WebserviceContext.saveOnThread(webservice, operation, fromAddress, transport);

        return true;
    }

    public static void logAndValidateMethodCallBefore(Method m, Object[] args) {
        try {
            // init some variables to hold state that we find out about the client
            String externalUserId = null;
            String externalCourseId = null;
            String loginType = null;

            // validate based on the received parameters
            WebserviceContext wsctx = WebserviceContext.getFromThread();
            // Every call is validated by service, operation, source address and transport, even
            // unannotated ones.
            ValidationRules.validateServiceCall(wsctx.getWebservice(), wsctx.getOperation(), wsctx.getFromAddress(), wsctx.getTransport());

            // see if this is an authenticated method
            AuthenticatedMethod am = m.getAnnotation(AuthenticatedMethod.class);

            // see if we need to extract a course-id
            for (int i = 0; args != null && i < args.length; i++) {
                // Only the last CourseIdVO argument's external id is kept; a null element fails
                // instanceof and is skipped.
                if (args[i] instanceof CourseIdVO) {
                    CourseIdVO cid = (CourseIdVO) args[i];
                    if (cid != null) {
                        externalCourseId = cid.getExternalId();
                    }
                }
            }

            /*
             * session objects represent a user's authentication, and can be created or use by either
             * a user or tool.  Even an unathenticated (not annotated) method has to perform this
             * step to handle the cases where a user or tool accesses a system-of-record method
             * un-authenticated.
             */
            SessionVO session = WebserviceContext.getFromThread().getSession();

            // if present, validate the session
            if (session != null) {
                boolean valid = session.validate();
                if (!valid) {
                    // A session that is present but invalid is rejected even on unauthenticated
                    // methods.
                    throwWSException("WSFW001", "Invalid session");
                }
            }

            // if we require authentication, check if all the stuff is valid
            if (am != null) {
                if (session == null) {
                    // Annotated methods require a session; checks after this point read its vendor
                    // and program.
                    throwWSException("WSFW001", "Invalid session");
                }

                // test that this vendor/program are enabled
                String vendor = session.getClientVendorId();
                String program = session.getClientProgramId();
                boolean valid = ValidationRules.isVendorProgramEnabled(vendor, program);
                if (!valid) {
                    throwWSException("WSFW002", "Client program " + vendor + "." + program + " is not available.");
                }

                // check if the source-ip address is allowed
                valid = ValidationRules.isValidVendorSourceIP(vendor, program);
                if (!valid) {
                    throwWSException("WSFW002", "Invalid sourceIP for client program " + vendor + "." + program);
                }

                // if anonymous client programs are not enabled and this is one of those, generate and exception
                if (!WebserviceConfiguration.getAllowUnknownClients() && vendor != null && program != null &&
                        WebserviceConfiguration.getClientByName(vendor, program) == null) {
                    throwWSException("WSFW010", "Unknown client programs are not allowed");
                }

                // get the user or tool id that is on the authenticated client
                externalUserId = session.getRawId();
                loginType = session.getLoginType();

                // check if it's a user... if so, we can only check if the method can be called as a user
                if (loginType != null && loginType.equals("U")) {
                    String webservice = wsctx.getWebservice();
                    String operation = wsctx.getOperation();
                    valid = ValidationRules.isServiceCallValidForUser(webservice, operation);
                    if (!valid) {
                        throwWSException("WSFW005", "Attempt to use a tool-only method (" + webservice + "." + operation + 
                                ") when authenticated as a user");
                    }
                }
            }

            // now let's set as much context as we can get our hands on
            Context ctx = ContextManagerFactory.getInstance().getContext();
            if (ctx instanceof ContextImpl) {
                ContextImpl context = (ContextImpl) ctx;
                try {
                    // setup the context based on what we have
                    if (externalUserId != null) {
                        // The result is discarded; the user id is set on the next line regardless.
                        context.hasUserContext();
                        // Ids are built from the external ids taken from the session and
                        // arguments.
                        context.setUserId(Id.generateId(User.DATA_TYPE, externalUserId));
                    }

                    if (externalCourseId != null) {
                        context.setCourseId(Id.generateId(Course.DATA_TYPE, externalCourseId));
                    }

                    // use tool entitlements when a tool is logged in and there's no user
                    if (!context.hasUserContext() && loginType != null && loginType.equals("T")) {
                        WebserviceContext.saveUseToolEntitlements(true);
                    }

                    // if the session was created from a ticket, then utilize it
                    if (session != null && session.isCreatedFromTicket()) {
                        WebserviceContext.saveUseTicketEntitlements(true);
                    }
                } catch (Exception e) {
                    LOG.logError("Failed to setup context for operation", e);
                }

                // now check all the specified entitlements
                if (am != null && am.checkEntitlement()) {
                    String[] ents = am.entitlements();
                    if (ents != null) {
                        for (String ent : ents) {
                            SecurityUtil.checkEntitlement(ent);
                        }
                    }
                }
            } else {
                // Without a ContextImpl no context is filled and no entitlements are checked.
                LOG.logError("Context isn't a ContextImpl... cannot continue");
            }
        } finally {
            LOG.logDebug("before method");
        }
    }

    public static void logAfterMethodCall(Method m, Object[] args, Object result, Throwable e) {
        // Per-thread entitlement flags are cleared after every call so they cannot leak into later
        // calls on the thread.
        WebserviceContext.saveUseToolEntitlements(false);
        WebserviceContext.saveUseTicketEntitlements(false);
        if (e == null) {
            LOG.logInfo("Succeeded");
        } else {
            LOG.logInfo("Failed (" + e.getClass().getName() + ":" + e.getMessage() + ")");
        }
        WebserviceContext.removeFromThread();
    }

    public static void throwWSException(String code, String message) {
        throwWSException(code, message, (Throwable)null);
    }
    
    /**
     * Always throws; the cause is attached only when t is non-null.
     */
    public static void throwWSException(String code, String message, Throwable t) {
        if (t != null) {
            throw new WebserviceException(code, message, t);
        } else {
            throw new WebserviceException(code, message);
        }
    }
}
