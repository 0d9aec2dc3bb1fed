package unnamed;

/**
 * A named group of filters. Its type decides how FilterCatalog.isCategoryLocked treats it.
 */
public class FilterCategory {
	private FilterInfo[] filters;
	private String name;
    // The type determines which lock is on this category.
	private int type;

    // The resource ID for the icon for this category.
    private int iconResId;

    // The in-app product ID for this category.
    // This is only used if the type is 1 (purchase).
    private String productId;

	public FilterCategory(String name, int type, FilterInfo[] filters, int iconResId, String productId) {
		this.name = name;
        this.type = type;
		this.filters = filters;
        this.iconResId = iconResId;
        this.productId = productId;
	}

    public int getType() {
        return type;
    }

    public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public FilterInfo[] getFilters() {
		return filters;
	}

    public int getIconResId() {
        return iconResId;
    }

    public String getProductId() {
        return productId;
    }
}
