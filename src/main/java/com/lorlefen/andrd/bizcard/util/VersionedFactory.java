/*
 * Picks the implementation of an interface that suits the running Android SDK level. Subclasses
 * register class names with minimum SDK levels through addImplementation. createInstance then
 * tries the highest level the device meets and loads it by reflection through a public no-argument
 * constructor. If loading fails, it falls back to lower levels and finally to the default object
 * given at construction.
 */
package com.lorlefen.andrd.bizcard.util;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class VersionedFactory {

	private static final String tag = VersionedFactory.class.getSimpleName();
	private final Class interfaceType;
	private final Object defaultImpl;
	private final SortedMap implsByMinSdk;

	/**
	 * Rejects a type that is not an interface, or a default object that doesn't implement it. This
	 * ensures createInstance can always return a valid fallback.
	 */
	protected VersionedFactory(Class interfaceType, Object defaultImpl) {
		if (!interfaceType.isInterface()) {
			throw new IllegalArgumentException();
		}
		if (!interfaceType.isInstance(defaultImpl)) {
			throw new IllegalArgumentException();
		}
		this.interfaceType = interfaceType;
		this.defaultImpl = defaultImpl;
		this.implsByMinSdk = new TreeMap(Collections.reverseOrder());
	}

	/**
	 * Registering the same minimum SDK again replaces the earlier class name.
	 */
	protected final void addImplementation(int minSdk, String implClassName) {
		this.implsByMinSdk.put(Integer.valueOf(minSdk), implClassName);
	}

	public final Object createInstance() {
		// Keys run from highest to lowest minimum SDK, so the newest usable implementation wins.
		for (Iterator it = this.implsByMinSdk.keySet().iterator(); it.hasNext();) {
			int minSdk = ((Integer) it.next()).intValue();
			// For example, with classes at 9 and 14 on an SDK 11 device, 14 is skipped and 9 is
			// tried.
			if (Build.VERSION.SDK_INT < minSdk) {
				continue;
			}
			String implClassName = (String) this.implsByMinSdk.get(Integer
					.valueOf(minSdk));
			try {
				// Listed classes must implement the interface. asSubclass throws
				// ClassCastException otherwise, and that exception isn't caught here.
				return Class.forName(implClassName)
						.asSubclass(this.interfaceType).getConstructor()
						.newInstance((Object[]) null);
			} catch (ClassNotFoundException e) {
				Log.w(tag, e);
			} catch (IllegalAccessException e) {
				Log.w(tag, e);
			} catch (InstantiationException e) {
				Log.w(tag, e);
			} catch (NoSuchMethodException e) {
				Log.w(tag, e);
			} catch (InvocationTargetException e) {
				Log.w(tag, e);
			}
		}
		Log.i(tag, "Using default implementation " + this.defaultImpl.getClass()
				+ " of " + this.interfaceType);
		// The same default object is returned on every call that falls through, not a new copy.
		return this.defaultImpl;
	}
}
