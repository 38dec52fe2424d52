package blackboard.data.navigation;

/**
 * Indicates that the implementing class is capable of being rendered in
 * an application navigation menu. This interface can also be implemented
 * by abstract constructs to provide features like categories, separators, etc.
 *
 */
public interface PaletteItemRenderable {
	/**
	 * Whether the corresponding object can be displayed in a menu.
	 *
	 * @return <code>true</code> if this object can be displayed in a menu,
	 * <code>false</code> if it should be excluded from menu rendering.
	 */
	public boolean getShowInMenu();

	/**
	 * Whether a particular item should be represented as a horizontal bar in
	 * a rendered menu.
	 *
	 * @return <code>true</code> if this menu item should be represented with a
	 * horizontal bar, <code>false</code> if it is a normal menu entry.
	 */
	public boolean getIsDivider();

	/**
	 * Whether the menu item is a subheader, rendered in the Palette as a
	 * non-selectable heading between other links.
	 *
	 * @return <code>true</code> if this menu item should be represented as a
	 * non-selectable subheader, <code>false</code> if it is a normal menu
	 * entry.
	 */
	public boolean getIsSubheader();

	/**
	 * The identifier used to look up an external label.
	 *
	 * @return The identifier used to look up an external label.
	 * @see #getDisplayLabel()
	 */
	public String getExternalStringId();

	/**
	 * The display name of this menu item.
	 *
	 * @return the display name of this menu item. May return <code>null</code>.
	 * @see #getExternalStringId()
	 */
	public String getDisplayLabel();

	/**
	 * Whether the menu item represents a category of menu items.
	 *
	 * @return <code>true</code> if this menu item represents a menu category,
	 * <code>false</code> otherwise.
	 */
	public boolean getIsEmptyContainer();

	/**
	 * The relative URL portion of the hyperlink. May be <code>null</code>.
	 *
	 * @return the relative URL for the menu item. May return <code>null</code>.
	 * @see #getTarget()
	 */
	public String getHref();

	/**
	 * Get the href for this menu item when the menu is being rendered in an
	 * administration or customization context. If <code>null</code>, the
	 * run-time <code>href</code> method should be used instead.
	 *
	 * @return the relative URL for the menu item that is appropriate for use
	 * in an administration or customization context. May return
	 * <code>null</code>.
	 * @see #getHref()
	 */
	public String getEditableHref();

	/**
	 * The value for the <code>target</code> attribute of the corresponding
	 * HTML <code>a</code> element. May return <code>null</code>.
	 *
	 * @return The HTML <code>target</code> attribute for the rendering of this
	 * menu item, or <code>null</code> if an unspecified target is acceptable.
	 */
	public String getTarget();
}
