/*
 * Keeps the rendered gradebook JSON in a singleton object cache named bookDataToJSONCache, with
 * one entry per locale. Each entry is a JsonForLocale whose id is the locale id, which lets
 * getForLocale look it up with getById after putForLocale has stored it.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.Identifiable;
import blackboard.persist.AbstractObjectCache;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;

/**
 * Stores the gradebook JSON in a cache. There's a separate cache entry per
 * locale.
 */
public class BookDataToJSONCache extends AbstractObjectCache<BookDataToJSONCache.JsonForLocale> {
  /**
   * Shared singleton factory for the cache.
   */
  public static IFactory<BookDataToJSONCache> Factory = SingletonFactory.getFactory(BookDataToJSONCache.class);

  private static final String CACHE_NAME = "bookDataToJSONCache";

  @Override
  protected String getCacheName() {
    return CACHE_NAME;
  }

  public JsonForLocale getForLocale(BbLocale locale) {
    return getById(locale.getId());
  }

  /**
   * Pushes the JSON for the given locale to the cache.
   */
  public JsonForLocale putForLocale(BbLocale locale, String json) {
    // The entry's id is the locale id, which is the key getForLocale later reads with.
    JsonForLocale jsonForLocale = new JsonForLocale(locale.getId(), json);
    put(jsonForLocale);
    return jsonForLocale;
  }

  public static class JsonForLocale implements Identifiable {
    private final Id _localeId;
    private final String _json;

    public JsonForLocale(Id localeId, String json) {
      _localeId = localeId;
      _json = json;
    }

    public String getJson() {
      return _json;
    }

    public Id getId() {
      return _localeId;
    }

    /**
     * The id is fixed at construction, so this setter ignores its argument.
     */
    public void setId(Id id) {
    }

    /**
     * Entries report no data type and return null.
     */
    public DataType getDataType() {
      return null;
    }
  }
}
