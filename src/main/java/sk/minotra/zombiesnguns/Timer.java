/*
 * Measures wall-clock time with System.currentTimeMillis between start() and the owner's calls to
 * update(), and reports expiry through the TimerDelegate along with the tag set at construction or
 * by reset.
 */
package sk.minotra.zombiesnguns;

/**
 * A one-shot timer that its owner polls with update(). Once duration ms have passed since
 * start(), update() stops it and calls fireTimer(tag) once; the delegate re-arms it if it repeats.
 */
public class Timer
{
	public int duration;
	public long elapsedTime = 0;

	private TimerDelegate delegate;
	private int tag;
	private long startTime;
	private boolean running = false;

	public Timer(int duration, TimerDelegate delegate, int tag)
	{
		reset(duration, delegate, tag);
	}

	public Timer(int duration, TimerDelegate delegate)
	{
		this(duration, delegate, 0);
	}

	public void reset(int duration, TimerDelegate delegate, int tag)
	{
		this.tag = tag;
		reset(duration, delegate);
	}

	/**
	 * Stops the timer and sets a new duration; the tag stays.
	 */
	public void reset(int duration, TimerDelegate delegate)
	{
		this.duration = duration;
		this.delegate = delegate;
		running = false;
		elapsedTime = 0;
	}

	/**
	 * Calling start while already running begins a fresh count from now.
	 */
	public void start()
	{
		startTime = System.currentTimeMillis();
		elapsedTime = 0;
		running = true;
	}

	public void update()
	{
		if (!running)
		{
			return;
		}
		// elapsedTime is refreshed only while running; after firing it keeps its last value until
		// start or reset.
		elapsedTime = System.currentTimeMillis() - startTime;
		// Expiry is noticed only when update is called; for example, duration 500 polled at 480
		// and 520 ms fires at 520.
		if (elapsedTime >= duration)
		{
			// Stopped before the call, because the delegate may re-arm this timer.
			running = false;
			if (delegate != null)
			{
				delegate.fireTimer(tag);
			}
		}
	}
}
