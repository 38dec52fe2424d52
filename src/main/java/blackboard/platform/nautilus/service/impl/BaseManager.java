package blackboard.platform.nautilus.service.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.nautilus.NotificationException;
import blackboard.util.StringUtil;

import java.security.PrivilegedActionException;

/**
 * Base for nautilus managers: supplies the shared "nautilus" resource bundle and routes logging
 * through NautilusToolbox.
 */
public class BaseManager {
    /**
     * Resolved once per instance when the manager is constructed, so each subclass instance holds
     * its own reference to the bundle.
     */
    private BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("nautilus");

    protected String getLocalizedString(String msgKey) {
        return _bundle.getString(msgKey);
    }

    protected String getLocalizedString(String msgKey, String arg) {
        return _bundle.getString(msgKey, arg);
    }

    protected String getLocalizedString(String msgKey, String[] args) {
        return _bundle.getString(msgKey, args);
    }

    protected void logWarning(String message) {
        NautilusToolbox.logWarning(message, null);
    }

    public final void logWarning(String message, Throwable error) {
        NautilusToolbox.log(message, error, LogService.Verbosity.WARNING);
    }

    protected void logError(String message) {
        NautilusToolbox.logError(message, null);
    }

    protected void logError(String message, Throwable error) {
        NautilusToolbox.log(message, error, LogService.Verbosity.ERROR);
    }

    /**
     * Checks if the NotificationException is due to a unique key violation, by looking for
     * "Cannot insert duplicate key row" and 'constraintName' in the database error message.
     */
    protected boolean isUniqueKeyViolation(NotificationException ex, String constraintName) {
        boolean isViolated = false;

        // Only persistence-layer causes are examined; any other cause, or no cause, leaves the
        // result false.
        if (ex.getCause() != null && (ex.getCause() instanceof PersistenceRuntimeException || ex.getCause() instanceof PersistenceException)) {
            PersistenceException pe = null;
            Throwable throwable = ex.getCause();

            // A runtime persistence failure may wrap the real PersistenceException inside a
            // PrivilegedActionException, so that layer is unwrapped first.
            if (throwable instanceof PersistenceRuntimeException
                    && throwable.getCause() instanceof PrivilegedActionException) {
                PrivilegedActionException pae = (PrivilegedActionException)throwable.getCause();
                if (pae.getException() instanceof PersistenceException) {
                    pe = (PersistenceException)pae.getException();
                }
            } else if (throwable instanceof PersistenceException) {
                pe = (PersistenceException)throwable;
            }

            if (pe != null) {
                String dbErrorString = pe.getMessage();
                // The phrase may stand anywhere in the message, also at its start.
                isViolated = dbErrorString.indexOf("Cannot insert duplicate key row") >= 0;
                // An empty or null constraint name accepts any duplicate-key error; otherwise the
                // message must also name that constraint, at any position.
                if (isViolated && StringUtil.notEmpty(constraintName)) {
                    isViolated = dbErrorString.indexOf(constraintName) >= 0;
                }
            }
        }

        return isViolated;
    }
}
