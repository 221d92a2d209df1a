package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Process-wide cache of the default sign-in account and options, mirrored from Storage.
 */
public final class zbn
{

    public static zbn zbd = null;
    public final Storage zba;
    public GoogleSignInAccount zbb;
    public GoogleSignInOptions zbc;

    public zbn(Context context)
    {
        zba = Storage.getInstance(context);
        zbb = zba.getSavedDefaultGoogleSignInAccount();
        zbc = zba.getSavedDefaultGoogleSignInOptions();
    }

    /**
     * Always caches the application context, so the singleton never holds an activity alive.
     */
    public static synchronized zbn zbc(Context context)
    {
        return zbf(context.getApplicationContext());
    }

    /**
     * The first caller's context wins; later calls return the same instance regardless of
     * argument.
     */
    public static synchronized zbn zbf(Context context)
    {
        zbn signincache = zbd;
        if(signincache == null)
        {
            signincache = new zbn(context);
            zbd = signincache;
        }
        return signincache;
    }

    /**
     * Storage is cleared before the fields, so a later reload sees nothing saved either.
     */
    public final synchronized void zbd()
    {
        zba.clear();
        zbb = null;
        zbc = null;
    }

    /**
     * Persists first, then updates the in-memory copies so both stay in step.
     */
    public final synchronized void zbe(GoogleSignInOptions googlesignInoptions, GoogleSignInAccount googlesigninaccount)
    {
        zba.saveDefaultGoogleSignInAccount(googlesigninaccount, googlesignInoptions);
        zbb = googlesigninaccount;
        zbc = googlesignInoptions;
    }
}
