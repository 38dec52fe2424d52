/*
 * Issues temporary tool proxy registration credentials, checks a key and nonce against them, and
 * purges the expired ones. create stores a random UUID key with a hex password and an expiration
 * one lifetime ahead. validateToolProxy loads the row by key, rejects it once expired, and records
 * the nonce in an in-memory map keyed by credential key. deleteExpired drops the map entries of
 * expired rows before it deletes those rows. The nonce map lives in this object only, so a nonce
 * is refused a second time only when the same manager instance handles both calls.
 */
package blackboard.platform.blti.impl;

import blackboard.data.blti.LTITemporaryCredentials;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blti.LTITemporaryCredentialsManager;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the short-lived key and password a tool uses to register its tool proxy, and checks
 * the registration request against them. A nonce is accepted once per key.
 */
public class LTITemporaryCredentialsManagerImpl implements LTITemporaryCredentialsManager
{
  /**
   * How long temporary credentials stay valid.
   */
  private static final int LIFETIME_MINUTES = 60;

  /**
   * Nonces already accepted, per credential key; only deleteExpired removes entries, so a key's
   * set keeps each accepted nonce until its credentials are purged.
   */
  private final Map<String, Set<String>> _usedNonces = new ConcurrentHashMap<String, Set<String>>();

  /**
   * A new DAO helper is built on every call, so no DAO state is shared between methods.
   */
  private DAOSupport<LTITemporaryCredentials> getSupport()
  {
    return new DAOSupport<LTITemporaryCredentials>(LTITemporaryCredentials.class);
  }

  public LTITemporaryCredentials create()
  {
    byte[] bytes = new byte[24];
    new SecureRandom().nextBytes(bytes);
    StringBuilder password = new StringBuilder();
    for (byte b : bytes)
    {
      // Each of the 24 random bytes becomes two lowercase hex digits, high nibble first, giving a
      // 48-character password; byte 0xA3 (-93) gives 'a' from (b >> 4) & 0xf = 10 and '3' from b &
      // 0xf, the mask dropping the sign bits that shifting a negative byte keeps.
      password.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    Calendar expiration = Calendar.getInstance();
    expiration.add(Calendar.MINUTE, LIFETIME_MINUTES);

    LTITemporaryCredentials creds = new LTITemporaryCredentials();
    creds.setKey(UUID.randomUUID().toString());
    creds.setPassword(password.toString());
    creds.setExpiration(expiration);
    // Stored before it is returned, so a later validateToolProxy call can find the key.
    getSupport().persist(creds);
    return creds;
  }

  /**
   * @return whether unexpired temporary credentials with the key exist and the nonce was not
   *         used with them before
   */
  public boolean validateToolProxy(String key, String nonce) throws Exception
  {
    DAOSupport<LTITemporaryCredentials> support = getSupport();
    SimpleSelectQuery query = new SimpleSelectQuery(support.getMap(), "c");
    query.addWhere("regKey", key);
    LTITemporaryCredentials creds;
    try
    {
      // An unknown key makes load throw KeyNotFoundException, which counts as a failed check.
      creds = support.load(query);
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    // Credentials with no expiration count as expired; an expiration equal to now still passes,
    // since only a strictly earlier time fails.
    if (creds.getExpiration() == null || creds.getExpiration().before(Calendar.getInstance()))
    {
      return false;
    }
    Set<String> nonces = _usedNonces.get(key);
    if (nonces == null)
    {
      nonces = ConcurrentHashMap.newKeySet();
      _usedNonces.put(key, nonces);
    }
    // Set.add returns false when the nonce is already present, so the first use passes and is
    // recorded while a repeat fails.
    return nonces.add(nonce);
  }

  public void deleteExpired()
  {
    DAOSupport<LTITemporaryCredentials> support = getSupport();
    // One cutoff serves both the select and the delete, so both steps use the same bound.
    Calendar now = Calendar.getInstance();
    SimpleSelectQuery expired = new SimpleSelectQuery(support.getMap(), "c");
    expired.getCriteria().add(expired.getCriteria().lessThan("expiration", now));
    // Expired keys are read before the delete because their rows are gone afterwards.
    for (LTITemporaryCredentials creds : support.loadList(expired))
    {
      _usedNonces.remove(creds.getKey());
    }
    DeleteQuery query = new DeleteQuery(support.getMap());
    query.getCriteria().add(query.getCriteria().lessThan("expiration", now));
    support.execute(query);
  }
}
