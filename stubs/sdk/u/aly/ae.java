// Stand-in for the analytics SDK's internal page record ae (an ay), made from one stored entry: plain, holds nothing.
package u.aly;

public class ae extends ay {
	public ae(String entry) {
	}
}
