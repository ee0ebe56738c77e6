/*
 * When run, builds an lo0 from the stored po0 and passes it to the stored d62's f.
 */
package com.google.android.gms.internal.ads;

public final class oo0
implements Runnable
{
	public final po0 p;
	public final d62 q;

	@Override
	public final void run()
	{
		lo0 result = new lo0(this.p);
		this.q.f(result);
	}

	public oo0(po0 source, d62 callback)
	{
		this.p = source;
		this.q = callback;
	}
}
