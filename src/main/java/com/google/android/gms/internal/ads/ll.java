/*
 * Declares the calls offered across an IInterface-based binder link. Every method declares
 * RemoteException, so any call can fail when the remote side dies or the transaction breaks, and
 * each caller has to handle that. Eleven of the thirty methods take a com.google.android.gms.a.a
 * as their first argument. Nine take a zzxx followed by a String id. The no-argument methods
 * return Bundles, booleans or further interface types.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public abstract interface ll
        extends IInterface
{
    public abstract void a(com.google.android.gms.a.a object, zzxx request, String id, lo callback)
            throws RemoteException;

    /**
     * Returns the same type that the other calls take as their first argument.
     */
    public abstract com.google.android.gms.a.a a()
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object)
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object, hh handler, List<zzaix> items)
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object, rr listener, List<String> values)
            throws RemoteException;

    /**
     * Has the same arguments as the five-argument form below, followed by a zzadx and a list of
     * strings.
     */
    public abstract void a(com.google.android.gms.a.a object, zzxx request, String id, String extra, lo callback, zzadx options, List<String> values)
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object, zzxx request, String id, String extra, lo callback)
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object, zzxx request, String id, rr listener, String extra)
            throws RemoteException;

    /**
     * Same as the four-argument request form, with a zzyb placed before the request; the next
     * overload adds a second string.
     */
    public abstract void a(com.google.android.gms.a.a object, zzyb spec, zzxx request, String id, lo callback)
            throws RemoteException;

    public abstract void a(com.google.android.gms.a.a object, zzyb spec, zzxx request, String id, String extra, lo callback)
            throws RemoteException;

    /**
     * Takes no leading object, only the request and id. The overload below adds one more string.
     */
    public abstract void a(zzxx request, String id)
            throws RemoteException;

    public abstract void a(zzxx request, String id, String extra)
            throws RemoteException;

    public abstract void a(boolean enabled)
            throws RemoteException;

    public abstract void b()
            throws RemoteException;

    public abstract void b(com.google.android.gms.a.a object)
            throws RemoteException;

    public abstract void b(com.google.android.gms.a.a object, zzxx request, String id, lo callback)
            throws RemoteException;

    public abstract void c()
            throws RemoteException;

    public abstract void d()
            throws RemoteException;

    public abstract void e()
            throws RemoteException;

    public abstract void f()
            throws RemoteException;

    public abstract boolean g()
            throws RemoteException;

    public abstract lu h()
            throws RemoteException;

    public abstract lx i()
            throws RemoteException;

    /**
     * j, k and l share the same no-argument Bundle signature and are told apart only by name.
     */
    public abstract Bundle j()
            throws RemoteException;

    public abstract Bundle k()
            throws RemoteException;

    public abstract Bundle l()
            throws RemoteException;

    public abstract boolean m()
            throws RemoteException;

    public abstract dz n()
            throws RemoteException;

    public abstract q o()
            throws RemoteException;

    public abstract ma p()
            throws RemoteException;
}
