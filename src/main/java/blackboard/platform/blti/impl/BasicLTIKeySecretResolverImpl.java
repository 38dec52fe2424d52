/*
 * Resolves basic LTI credentials from link credentials, domain configurations and placements.
 * Every candidate goes through build, which drops empty pairs and keys that differ from the given
 * consumer key, and records the launch host and key as properties. Lookups by content or placement
 * give one result or null. resolveByConsumerKey scans all configurations, placements and content
 * links and collects every match. Hosts are taken from the stored URLs and lower-cased before
 * domain lookups.
 */
package blackboard.platform.blti.impl;

import blackboard.data.blti.BasicLTIContent;
import blackboard.data.blti.BasicLTIDomainConfig;
import blackboard.data.blti.BasicLTILinkCredential;
import blackboard.data.blti.BasicLTIPlacement;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.blti.BasicLTIContentDAO;
import blackboard.persist.blti.BasicLTIDomainConfigDAO;
import blackboard.persist.blti.BasicLTILinkCredentialDAO;
import blackboard.persist.blti.BasicLTIPlacementDAO;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.blti.BasicLTIKeySecretResolver;
import blackboard.platform.blti.ResolvedKeySecret;
import blackboard.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the key and secret a launch is signed with, or a callback is checked against. A link
 * uses its own credentials when it has them, else those of the domain configuration of its
 * host; a placement uses its own, else those of its domain configuration. A given consumer key
 * must match the one found; null accepts any.
 */
public class BasicLTIKeySecretResolverImpl implements BasicLTIKeySecretResolver
{
  /**
   * The URL host is parsed before any credentials are loaded, so a malformed URL raises
   * URISyntaxException even when the link has its own credentials. Whichever source supplies the
   * pair, the result is flagged as resolved by resource link. It is null when neither source gives
   * a usable key and secret.
   */
  public ResolvedKeySecret resolveByCourseContentId(Id courseContentId, boolean isGradeable, String consumerKey)
      throws PersistenceException, URISyntaxException
  {
    BasicLTIContent content = (BasicLTIContent) ContentDbLoader.Default.getInstance().loadById(courseContentId);
    String host = getHost(content.getUrl());

    String key = null, secret = null;
    try
    {
      BasicLTILinkCredential creds = BasicLTILinkCredentialDAO.getInstance().loadByContentId(courseContentId);
      key = creds.getKey();
      secret = creds.getSecret();
    }
    catch (KeyNotFoundException e)
    {
      BasicLTIDomainConfig config = loadConfig(host);
      // A missing or Excluded configuration leaves key and secret null, so build returns null.
      if (config != null && config.getStatus() != BasicLTIDomainConfig.Status.Excluded)
      {
        key = config.getKey();
        secret = config.getSecret();
      }
    }

    Map<String, Object> props = new HashMap<String, Object>();
    props.put(ResolvedKeySecret.RESOLVED_BY_RESOURCE_LINK_FLAG, Boolean.TRUE);
    return build(key, secret, consumerKey, host, props);
  }

  /**
   * Returns all matches rather than the first, in this order: domain configurations, then
   * placements, then links with their own credentials. StringUtil.isEqual picks candidates, and
   * build then drops those without a key or secret. Malformed URLs give a null host here instead
   * of an exception.
   */
  public List<ResolvedKeySecret> resolveByConsumerKey(String consumerKey)
  {
    List<ResolvedKeySecret> result = new ArrayList<ResolvedKeySecret>();
    for (BasicLTIDomainConfig config : BasicLTIDomainConfigDAO.getInstance().loadAll())
    {
      if (config.getStatus() != BasicLTIDomainConfig.Status.Excluded && StringUtil.isEqual(consumerKey, config.getKey()))
      {
        // A configuration without a primary host is still returned, with a null launch host.
        String host = config.getPrimaryHost() == null ? null : config.getPrimaryHost().getDomain();
        ResolvedKeySecret resolved = build(config.getKey(), config.getSecret(), consumerKey, host,
                                           new HashMap<String, Object>());
        if (resolved != null)
        {
          result.add(resolved);
        }
      }
    }
    for (BasicLTIPlacement placement : BasicLTIPlacementDAO.getInstance().loadAll())
    {
      if (StringUtil.isEqual(consumerKey, placement.getKey()))
      {
        ResolvedKeySecret resolved = build(placement.getKey(), placement.getSecret(), consumerKey,
                                           safeGetHost(placement.getUrl()), new HashMap<String, Object>());
        if (resolved != null)
        {
          result.add(resolved);
        }
      }
    }
    // Link credentials are loaded one content item at a time. Links without their own credentials
    // throw KeyNotFoundException and are skipped.
    for (BasicLTIContent content : BasicLTIContentDAO.getInstance().loadAll())
    {
      try
      {
        BasicLTILinkCredential creds = BasicLTILinkCredentialDAO.getInstance().loadByContentId(content.getId());
        if (StringUtil.isEqual(consumerKey, creds.getKey()))
        {
          Map<String, Object> props = new HashMap<String, Object>();
          props.put(ResolvedKeySecret.RESOLVED_BY_RESOURCE_LINK_FLAG, Boolean.TRUE);
          ResolvedKeySecret resolved = build(creds.getKey(), creds.getSecret(), consumerKey,
                                             safeGetHost(content.getUrl()), props);
          if (resolved != null)
          {
            result.add(resolved);
          }
        }
      }
      catch (KeyNotFoundException e)
      {
        // the link uses the credentials of its domain
      }
    }
    return result;
  }

  public ResolvedKeySecret resolveByPlacementHandle(String placementHandle, String consumerKey)
      throws PersistenceException, URISyntaxException
  {
    return resolvePlacement(BasicLTIPlacementDAO.getInstance().loadByHandle(placementHandle), consumerKey);
  }

  public ResolvedKeySecret resolveByPlacementId(Id placementId, String consumerKey)
      throws PersistenceException, URISyntaxException
  {
    return resolvePlacement(BasicLTIPlacementDAO.getInstance().loadById(placementId), consumerKey);
  }

  /**
   * The placement's own pair is used only when both values are non-empty. Otherwise both come from
   * its domain configuration, even if one placement value was set. A missing configuration gives
   * null, not an exception.
   */
  private ResolvedKeySecret resolvePlacement(BasicLTIPlacement placement, String consumerKey) throws URISyntaxException
  {
    String key = placement.getKey();
    String secret = placement.getSecret();
    if (StringUtil.isEmpty(key) || StringUtil.isEmpty(secret))
    {
      try
      {
        BasicLTIDomainConfig config = BasicLTIDomainConfigDAO.getInstance().loadById(placement.getBasicLTIDomainConfigId());
        key = config.getKey();
        secret = config.getSecret();
      }
      catch (KeyNotFoundException e)
      {
        return null;
      }
    }
    return build(key, secret, consumerKey, getHost(placement.getUrl()), new HashMap<String, Object>());
  }

  /**
   * @return the resolved credentials, or null when there are none or they do not match the
   *         consumer key
   */
  private ResolvedKeySecret build(String key, String secret, String consumerKey, String host,
                                  Map<String, Object> props)
  {
    // Checked before the key comparison, so an empty stored key never matches, not even an empty
    // consumer key.
    if (StringUtil.isEmpty(key) || StringUtil.isEmpty(secret))
    {
      return null;
    }
    // The comparison is exact and case-sensitive: consumer key "Abc" against stored "abc" gives
    // null.
    if (consumerKey != null && !consumerKey.equals(key))
    {
      return null;
    }
    // The given map is modified in place; every caller passes a newly created map.
    props.put(ResolvedKeySecret.LAUNCH_HOST, host);
    props.put(ResolvedKeySecret.LAUNCH_CONSUMER_KEY, key);
    return new ResolvedKeySecret(key, secret, props);
  }

  /**
   * Tries the full host first, then each suffix after a dot, and stops at the first configured
   * domain. The loop runs only while a dot remains after the first character. For "example.com",
   * only "example.com" is tried and never "com"; a dotless host such as "localhost" finds nothing.
   */
  private BasicLTIDomainConfig loadConfig(String host)
  {
    if (host == null)
    {
      return null;
    }
    // The host itself, then each parent domain: "a.b.example.com", "b.example.com", "example.com".
    for (String domain = host; domain.indexOf('.') > 0; domain = domain.substring(domain.indexOf('.') + 1))
    {
      try
      {
        return BasicLTIDomainConfigDAO.getInstance().loadByDomain(domain);
      }
      catch (KeyNotFoundException e)
      {
        // try the parent domain
      }
    }
    return null;
  }

  private static String getHost(String url) throws URISyntaxException
  {
    if (url == null)
    {
      return null;
    }
    // URI.getHost gives null for a URL without an authority, such as a relative path, and that
    // becomes a null host. Lower-casing lets "Example.COM" and "example.com" find the same
    // configuration.
    String host = new URI(url.trim()).getHost();
    return host == null ? null : host.toLowerCase();
  }

  /**
   * Turns a syntax error into a null host, so one malformed stored URL does not stop the scan in
   * resolveByConsumerKey.
   */
  private static String safeGetHost(String url)
  {
    try
    {
      return getHost(url);
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }
}
