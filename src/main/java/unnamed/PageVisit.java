package unnamed;

/**
 * One finished page visit: the page name and how long it was shown, in milliseconds.
 */
public class PageVisit {
	public String name;
	public long duration;

	public PageVisit(String name, long duration) {
		this.name = name;
		this.duration = duration;
	}
}
