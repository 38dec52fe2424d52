package blackboard.platform.session.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sessions recently loaded on this server, found by any of their hashes (plain, secure and file
 * server). A session is flushed whenever it is updated or removed here.
 */
public class BbSessionCache
{
  private static final BbSessionCache INSTANCE = new BbSessionCache();

  private final Map<String, BbSessionImpl> _byMd5 = new ConcurrentHashMap<String, BbSessionImpl>();
  private final Map<String, BbSessionImpl> _bySecureMd5 = new ConcurrentHashMap<String, BbSessionImpl>();
  private final Map<String, BbSessionImpl> _byFileMd5 = new ConcurrentHashMap<String, BbSessionImpl>();

  public static BbSessionCache getInstance()
  {
    return INSTANCE;
  }

  public BbSessionImpl getByMd5(String md5)
  {
    return (md5 == null) ? null : _byMd5.get(md5);
  }

  public BbSessionImpl getBySecureMd5(String md5)
  {
    return (md5 == null) ? null : _bySecureMd5.get(md5);
  }

  public BbSessionImpl getByFileMd5(String md5)
  {
    return (md5 == null) ? null : _byFileMd5.get(md5);
  }

  public void put(BbSessionImpl session)
  {
    put(_byMd5, session.getBbSessionIdMd5(), session);
    put(_bySecureMd5, session.getBbSecureSessionIdMd5(), session);
    put(_byFileMd5, session.getBbFileServerSessionIdMd5(), session);
  }

  private static void put(Map<String, BbSessionImpl> map, String key, BbSessionImpl session)
  {
    if (key != null)
    {
      map.put(key, session);
    }
  }

  /**
   * Drops the session, by all of its hashes.
   */
  public void flush(BbSessionImpl session)
  {
    remove(_byMd5, session.getBbSessionIdMd5());
    remove(_bySecureMd5, session.getBbSecureSessionIdMd5());
    remove(_byFileMd5, session.getBbFileServerSessionIdMd5());
  }

  /**
   * Drops the session of the given (plain) hash, by all of its hashes.
   */
  public void flushByMd5(String md5)
  {
    BbSessionImpl session = getByMd5(md5);
    if (session != null)
    {
      flush(session);
    }
  }

  private static void remove(Map<String, BbSessionImpl> map, String key)
  {
    if (key != null)
    {
      map.remove(key);
    }
  }
}
