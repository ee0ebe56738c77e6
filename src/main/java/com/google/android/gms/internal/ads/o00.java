/*
 * IInterface with one call that takes a wrapped object and returns a boolean.
 */
package com.google.android.gms.internal.ads;

import android.os.IInterface;

import wrapper.ObjectWrapper;

public abstract interface o00 extends IInterface
{
	public abstract boolean zze(ObjectWrapper wrapped);
}
