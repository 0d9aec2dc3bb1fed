package unnamed;

/**
 * Info object that represents a single filter.
 */
public class FilterInfo {
    /**
     * The name of the filter.
     */
	private String name;

    /**
     * The resource ID of the icon for this filter.
     */
    private int iconResId;

	/**
	 * The name also serves as the filter's identifier: the adapter matches the selection by
	 * comparing names.
	 */
	public FilterInfo(String name, int iconResId) {
		this.name = name;
        this.iconResId = iconResId;
	}

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
		return name;
	}
}
