/*
 * Answers template lookups under the "portfolio" key by reading fields of one Portfolio. The
 * method name is matched case-insensitively, and unknown names give null. Any exception raised
 * while reading is rethrown wrapped in a NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.portfolio.Portfolio;

public class PortfolioResolver implements ResolverComponent
{
    private final Portfolio _portfolio;

    public PortfolioResolver(Portfolio portfolio)
    {
        _portfolio = portfolio;
    }

    public String[] getKeys()
    {
        return (new String[] {"portfolio"});
    }

    /**
     * The attributes array is never read. Both crumb_id and name return the portfolio title.
     */
    public String resolve(String method, String attributes[])
    {
        try {
            if ("crumb_id".equalsIgnoreCase(method))
            {
                return _portfolio.getTitle();
            }
            if ("id".equalsIgnoreCase(method))
            {
                return _portfolio.getId().getExternalString();
            }
            if ("parent_id".equalsIgnoreCase(method))
            {
                Id parentId = _portfolio.getParentId();
                // A missing or unset parent id yields an empty string rather than null, so callers
                // can tell it apart from an unknown method.
                return parentId != null && parentId.isSet() ? parentId.getExternalString() : "";
            }
            if ("name".equalsIgnoreCase(method))
            {
                return _portfolio.getTitle();
            }
            if ("user_name".equalsIgnoreCase(method))
            {
                User user = _portfolio.getUser();
                if (user != null)
                {
                    // Formats the owner's name with the current locale's default name format. A
                    // null user falls through to the bundle's deleted_author text.
                    return LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT);
                }
                else
                {
                    // User deleted
                    return BundleManagerFactory.getInstance().getBundle("portfolio").getString("deleted_author");
                }
            }
        } catch (Exception ex) {
            throw new NestedRuntimeException(ex);
        }
        return null;
    }
}
