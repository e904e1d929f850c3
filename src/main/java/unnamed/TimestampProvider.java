/*
 * Abstract source of a long timestamp. Subclasses decide its clock and unit.
 */
package unnamed;

public abstract class TimestampProvider
{
    public abstract long getTimestamp();
}
