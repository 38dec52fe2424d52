/*
 * Maps form tokens to properties of one Form, with several aliases per property. Subclasses such
 * as ActivityFormResolver reuse resolve and change only the key returned by getKeys.
 */
package blackboard.util.resolver;

import blackboard.platform.forms.Form;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * This is a generic resolver for form tokens.
 * This class is also used as the base class for resolvers of specific kinds of forms.
 */
public class FormResolver implements ResolverComponent
{
    private Form _form = null;

    public FormResolver(Form form)
    {
        _form = form;
    }

    public String[] getKeys()
    {
        return new String[] { "form" };
    }

    public String resolve(String key, String[] hints)
    {
        String rc = null;
        if (key.equalsIgnoreCase("title"))
        {
            rc = _form.getTitle();
        }
        else if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("pk_string") || key.equalsIgnoreCase("form_id"))
        {
            // "id", "pk_string" and "form_id" all give the same external id string.
            rc = _form.getId().toExternalString();
        }
        else if (key.equalsIgnoreCase("integrationKey") || key.equalsIgnoreCase("form_key"))
        {
            rc = _form.getIntegrationKey();
        }
        else if (key.equalsIgnoreCase("entityKey") || key.equalsIgnoreCase("form_type"))
        {
            rc = _form.getEntityKey();
        }
        else if (key.equalsIgnoreCase("pageHeader"))
        {
            rc = _form.getPageHeader();
        }
        else if (key.equalsIgnoreCase("apt_type"))
        {
            // Labels come from the "clp_forms" bundle, looked up on each call.
            final BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
            // Worked case: an entity key of "CaliperAssessmentProjectObjective" in any letter case
            // selects the objective label, and every other key selects the properties label. A
            // null entity key would throw here.
            if (_form.getEntityKey().equalsIgnoreCase("caliperassessmentprojectobjective"))
            {
               rc = b.getString("res.objective");
            } else {
               rc = b.getString("res.properties");
            }
        }
        return rc;
    }
}
