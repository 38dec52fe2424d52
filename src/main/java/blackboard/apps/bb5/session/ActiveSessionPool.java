package blackboard.apps.bb5.session;

import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.session.BbSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to maintain a cache of all current active BbSessions.  Multiple instances
 * of any class can be created and each instance will operate on a unique pool.
 * 
 * An instance of this class has a daemon thread that periodically monitors this instances
 * session pool.  Sessions that are found to be expired are purged from the cache.
 */
class ActiveSessionPool
implements Runnable {


    /**
     * Sessions are keyed by their md5 id. Each Hashtable call locks the table's own monitor, and
     * run() holds that same monitor while enumerating.
     */
    private Hashtable   _md5ToBbSession;

    // the expiry thread runs as a daemon
    //
    private Thread      _expireThread;
    
    /** 
     * Time to wait between expiry checks
     */
    private static final long EXPIRE_INTERVAL_MILLIS   = 2 * 60 * 1000;

    /**
     * Idle time after which a session is checked to see if it has been expired.
     */
    private static final long IDLE_CHECK_THRESHOLD_MILLIS  = 5 * 60 * 1000;

    /**
     * Each pool starts its own expiry thread here. The thread is a daemon, so it does not keep the
     * JVM running, and it loops until close() is called.
     */
    public ActiveSessionPool() {

        _md5ToBbSession = new Hashtable(64);
        
        _expireThread = new Thread(null, this, "Bb Session Expirer");
        
        _expireThread.setDaemon(true);
        
        _expireThread.setPriority(Thread.NORM_PRIORITY);
        
        _expireThread.start();
    }

    /**
     * Adds a BbSession to the pool.
     * 
     * @param session the session to add to the pool
     */
    public synchronized void addBbSession(BbSession session)
            throws BbServiceException {

        // A duplicate md5 is rejected, and the session already in the pool is kept. A null session
        // fails with NullPointerException.
        BbSession last = (BbSession) _md5ToBbSession.get(session
                .getBbSessionIdMd5());

        if (null != last) {
            
            throw new BbServiceException("Session already exists.");
        }

        _md5ToBbSession.put(session.getBbSessionIdMd5(), session);
    }

    /**
     * Looks up a BbSession in the pool.
     * 
     * @param sessionMd5 the md5 id used to look up the session.
     * 
     */
    public synchronized BbSession lookupBbSession(String sessionMd5) {
        
        // Returns null for an unknown id. Hashtable rejects a null key with NullPointerException.
        return (BbSession) _md5ToBbSession.get(sessionMd5);
    }
    
    /**
     * Removes a BBSession from the session pool
     * 
     * @param sessionMd5 the md5 id that is used to remove the session.
     * 
     */
    public void removeSession(String sessionMd5) {
        _md5ToBbSession.remove(sessionMd5);
    }

    /**
     * @return a list of all active BbSessions.
     */
    public List getActiveSessionList() {

        // The returned list is a copy, so later adds and removals do not show up in it.
        Vector v = new Vector(_md5ToBbSession.values());

        return v;
    }

    /**
     * The loop sees the flag only at its next check, which can be up to one expiry interval later.
     */
    public void close() {
        stopped = true;
    }

    private volatile boolean stopped = false;

    /*
     * The main thread.
     */
    public void run() {
        while (!stopped) {

            Vector checkList = new Vector();

            // First, get a list of all items that have been idle too long.
            //
            synchronized (_md5ToBbSession) {
                // Enumeration must run under the table's lock. The database checks below run
                // outside it, so lookups are not held up.
                Enumeration e = _md5ToBbSession.elements();

                while (e.hasMoreElements()) {
                    BbSession next = (BbSession) e.nextElement();

                    // A session last used 6 minutes ago exceeds the 5-minute threshold and is
                    // checked. One used 4 minutes ago waits for a later pass, 2 minutes on.
                    if ((System.currentTimeMillis() - next
                            .getLastAccessTimeMillis()) > IDLE_CHECK_THRESHOLD_MILLIS) {
                        checkList.addElement(next);
                    }
                }
            }

            // Now go through the list of sessions needing to be checked and
            // make sure they have not expired.
            //
            for (int i = 0; i < checkList.size(); i++) {

                // Every pooled session must be a Bb5Session. Any other type throws
                // ClassCastException, which is not caught and ends the thread.
                Bb5Session next = (Bb5Session)checkList.elementAt(i);

                LoadSessionInfoFromMd5Query query = 
                    new LoadSessionInfoFromMd5Query(next.getBbSessionIdMd5());

                try {

                    next.getPersistenceManager().runDbQuery(query);
                    
                    // if we couldn't pull a username, then the session has expired...
                    //
                    if (  query.getUserName() == null
                          || query.getUserName().trim().equals("") ) {

                        removeSession(next.getBbSessionIdMd5());
                    }
                } 
                catch (PersistenceException e) {
                    
                    // A failed query keeps the session, and it is checked again on the next pass.
                    e.printStackTrace();
                    BbServiceManager.getLogService().logError("Error checking for expired session", e);
                }
            }

            // Finally, wait for a period of time before checking to see if any
            // more sessions need to be checked.
            //
            try {

                // An interrupt only cuts the wait short; the loop continues until close().
                Thread.sleep(EXPIRE_INTERVAL_MILLIS);

            } catch (InterruptedException ignored) {
            }
        }
    }
}
