package unnamed;

/**
 * One analytics event: category, action, label and value, as sent by {@link Analytics#sendEvent}.
 */
public class AnalyticsEvent {

	private final String category;
	private final String action;
	private final String label;
	/**
	 * All fields are final, so an event cannot change after it is built.
	 */
	private final long value;

	public AnalyticsEvent(String category, String action, String label, long value) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public String getCategory() {
		return category;
	}

	public String getAction() {
		return action;
	}

	public String getLabel() {
		return label;
	}

	public long getValue() {
		return value;
	}
}
