package blackboard.data.navigation;

import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

/**
 * This class allows the PaletteItemRenderer to render DesignTemplateCourseToc attributes.
 */

public class DesignTemplateCourseTocItem implements PaletteItemRenderable {
    /**
     * Set once in the constructor and never reassigned here; every getter dereferences it, so a
     * null toc fails on first use.
     */
    private DesignTemplateCourseToc _toc = null;

    /**
     * Constructor takes a DesignTemplateCourseToc
     * 
     * @param toc
     */
    public DesignTemplateCourseTocItem(DesignTemplateCourseToc toc) {
        _toc = toc;
    }

    public DesignTemplateCourseToc getToc() {
        return _toc;
    }

    /**
     * @return boolean
     */
    public boolean getShowInMenu() {
        // An item shows in the menu exactly when its toc entry is enabled.
        return _toc.getIsEnabled();
    }

    /**
     * @return boolean
     * @see DesignTemplateCourseToc#getTargetType()
     */
    public boolean getIsDivider() {
        // Compares against the toc's target type, so a null target type fails here rather than
        // returning false.
        return _toc.getTargetType().equals(DesignTemplateCourseToc.Target.DIVIDER);
    }

    /**
     * @return boolean
     * @see DesignTemplateCourseToc#getTargetType()
     */
    public boolean getIsSubheader() {
        return _toc.getTargetType().equals(DesignTemplateCourseToc.Target.SUBHEADER);
    }

    public boolean getIsEmptyContainer() {
        // Design template toc items are never treated as empty containers, whatever they hold.
        return false; // never
    }

    /**
     * @return String
     */
    public String getDisplayLabel() {
        // The stored label is a key into the design_template_item bundle, not display text.
        return LocalizationUtil.getBundleString("design_template_item", _toc.getLabel());
    }

    /**
     * @return String
     */
    public String getExternalStringId() {
        // The external string of the toc's id identifies this item to the renderer.
        return _toc.getId().getExternalString();
    }

    /**
     * @return String
     */
    public String getTarget() {
        // Applies only when the url is present but neither javascript nor set to launch in a new
        // window.
        String target = "_self";

        String href = _toc.getUrl();
        // no url, no target
        if (href == null) {
            // With no url there is nothing to open, so the renderer gets an empty target.
            return "";
        }

        // treat "javascript:..." links as _self
        if (href.startsWith("javascript:")) {
            // Script links must run in the current page, so the new-window flag is ignored for
            // them.
            target = "_self";
        } else if (_toc.getLaunchInNewWindow()) {
            target = "_new";
        }

        return target;
    }

    /**
     * @return String
     */
    public String getHref() {
        // Null or empty urls become "#", so the renderer always has an href.
        return StringUtil.isEmpty(_toc.getUrl()) ? "#" : _toc.getUrl();
    }

    /**
     * @return String
     */
    public String getEditableHref() {
        // Editing uses the same link as display.
        return getHref();
    }

}
