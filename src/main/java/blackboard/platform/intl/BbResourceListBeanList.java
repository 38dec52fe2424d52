package blackboard.platform.intl;

import blackboard.base.FilteringIterator;
import blackboard.base.ListFilter;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * List of resource entries for editing one bundle. There is one entry per line of the master
 * locale's file, in file order. Locale fields are transient, so they are null after
 * deserialization.
 */
public class BbResourceListBeanList
  extends ArrayList<BbResourceListBean>
{
  private static final long serialVersionUID = 1922514492117605498L;
  transient BbLocale _masterLocale = null;
  transient BbLocale _editLocale = null;
  transient BbLocale _referenceLocale = null;


  /**
   *  No-arg constructor; getFilteredSubList instantiates lists through it reflectively.
   */
  public BbResourceListBeanList()
  {
    super();
  }

  /**
   * @param editBundleName name of the bundle to edit
   * @param editLocale code of the locale to edit
   */
  public BbResourceListBeanList(String editBundleName, String editLocale)
  {
    this(editBundleName, editLocale, null);
  }

  /**
   * @param editBundleName name of the bundle to edit
   * @param editLocaleCode code of the locale to edit
   * @param referenceLocaleCode code of the reference locale; the master locale is used if it is not found
   */
  public BbResourceListBeanList(String editBundleName,
                                String editLocaleCode,
                                String referenceLocaleCode)
  {
    super();

    LocaleManager lMgr = LocaleManagerFactory.getInstance();
    BundleManager bMgr = BundleManagerFactory.getInstance();

    //set master, edit, and reference Locales
    try
    {
      // If the master locale cannot be loaded, the failure is logged and the list stays empty.
      _masterLocale = lMgr.getMasterLocale();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error on getResourceListBeabList:" + e.getMessage());
      e.printStackTrace();
    }

    try
    {
      // An unknown edit locale code leaves the edit locale null, which also leaves the list empty.
      _editLocale = lMgr.getLocale(editLocaleCode);
    }
    catch (BbLocaleNotFoundException e1)
    {
      LogServiceFactory.getInstance().logError("Error on getResourceListBeabList:" + e1.getMessage());
      e1.printStackTrace();
    }

    try
    {
      _referenceLocale = lMgr.getLocale(referenceLocaleCode);
    }
    catch (BbLocaleNotFoundException e2)
    {
      // An unknown reference locale falls back to the master locale, so entries still have
      // reference text.
      _referenceLocale = _masterLocale;
    }

    //build big list
    if ((null != _masterLocale) && (null != _editLocale))
    {
      BbResourceBundleBean masterBundleBean = new BbResourceBundleBean(editBundleName, _masterLocale.getLocale());
      BbResourceBundle referenceBundle = bMgr.getBundle(editBundleName, _referenceLocale.getLocale());
      BbResourceBundle editBundle = bMgr.getBundle(editBundleName, _editLocale.getLocale());

      // Lines come from the master bundle, so keys that exist only in the edit or reference bundle
      // get no entry.
      List<String> masterLineList = masterBundleBean.getLineList();
      for (String line : masterLineList)
      {
        BbResourceListBean listBean = new BbResourceListBean(line, referenceBundle, editBundle);
        this.add(listBean);
      }
    }
  }


  /**
   * @return Returns the editLocale.
   */
  public BbLocale getEditLocale()
  {
    return _editLocale;
  }

  /**
   * @param locale The _editLocale to set.
   */
  public void setEditLocale(BbLocale locale)
  {
    this._editLocale = locale;
  }

  /**
   * @return Returns the masterLocale.
   */
  public BbLocale getMasterLocale()
  {
    return _masterLocale;
  }

  /**
   * @param locale The _masterLocale to set.
   */
  public void setMasterLocale(BbLocale locale)
  {
    this._masterLocale = locale;
  }

  /**
   * @return Returns the referenceLocale.
   */
  public BbLocale getReferenceLocale()
  {
    return _referenceLocale;
  }

  /**
   * @param locale The _referenceLocale to set.
   */
  public void setReferenceLocale(BbLocale locale)
  {
    this._referenceLocale = locale;
  }

  /**
   * Sets the edit text of every non-comment entry whose key is present in the given properties.
   *
   * @param editProps edited texts by resource key
   */
  public void updateEditText(Properties editProps)
  {
    for (BbResourceListBean rbl : this)
    {
      // Comment lines carry no key and are skipped. Keys missing from editProps keep their current
      // edit text.
      if (!rbl.isComment())
      {
        String resKey = rbl.getKey();
        if (editProps.containsKey(resKey))
          rbl.setEditText(editProps.getProperty(resKey));
      }
    }
  }

  public Iterator getFilteringIterator(final ListFilter filter)
  {
    return new Iterator(super.iterator(), filter);
  }

  /**
   * Uses a null filter, unlike iterator(), which passes ListFilter.NOOP.
   */
  public Iterator getFilteringIterator()
  {
    return new Iterator(super.iterator(), null);
  }

  @Override
  public Iterator iterator()
  {
    return new Iterator(super.iterator(), ListFilter.NOOP);
  }

  /**
   * Get a list of resources that matches the filters applied.
   *
   * @param filter the filter each resource must pass
   * @return - BbResourceListBeanList
   */
  public BbResourceListBeanList getFilteredSubList(final ListFilter filter)
  {
    BbResourceListBeanList sublist;
    try
    {
      // Created through the no-arg constructor so a subclass keeps its own type. The new list's
      // locale fields are not copied and stay null.
      sublist = (BbResourceListBeanList) this.getClass().newInstance();
    }
    catch (Exception e)
    {
      System.out.println(" ERROR IN getSubList() ");
      e.printStackTrace();
      // Returns null rather than throwing when the list cannot be instantiated.
      return null;
    }
    for (Iterator itr = getFilteringIterator(); itr.hasNext();)
    {
      Object next = itr.next();
      if (filter.passesFilters(next))
      {
        sublist.add((BbResourceListBean) next);
      }
    }
    return sublist;
  }


  /**
   * This name shadows java.util.Iterator inside this class, which is why the constructor parameter
   * is fully qualified.
   */
  public static final class Iterator
    extends FilteringIterator<BbResourceListBean>
  {
    ListFilter _filter;

    protected Iterator(java.util.Iterator<BbResourceListBean> itr, ListFilter filter)
    {
      super(itr, filter);
      _filter = filter;
    }
  }

}
