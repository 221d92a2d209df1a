package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Loader callbacks that finish the sign-in activity once the loader completes.
 */
public final class zbv
    implements LoaderManager.LoaderCallbacks
{

    public final SignInHubActivity zba;

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle)
    {
        return new zbc(zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj)
    {
        Void result = (Void)obj;
        SignInHubActivity activity = zba;
        activity.setResult(SignInHubActivity.zba(activity), SignInHubActivity.zbb(activity));
        zba.finish();
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
    }

    /**
     * The second argument is not used.
     */
    public zbv(SignInHubActivity signinhubactivity, zbw ignored)
    {
        zba = signinhubactivity;
    }
}
