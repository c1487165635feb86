/*
 * A CapacityQueue with a default capacity of 200 whose isFull always returns false.
 */
package unnamed;

public class BoundedQueue extends CapacityQueue
{

	public BoundedQueue()
	{
		this(200);
	}

	public BoundedQueue(int capacity)
	{
		super(capacity);
	}

	public final synchronized boolean isFull()
	{
		return false;
	}
}
