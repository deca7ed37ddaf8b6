// Stand-in for the analytics SDK's internal record type ay: plain, holds nothing.
package u.aly;

public abstract class ay {
}
