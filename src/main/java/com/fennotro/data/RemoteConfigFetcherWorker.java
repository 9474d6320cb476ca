/*
 * Runs as a WorkManager job that fetches and activates Firebase Remote Config values, blocking its
 * background thread until the fetch ends. It then maps the outcome to success, retry or failure,
 * which tells WorkManager whether to run it again.
 */
package com.fennotro.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteConfigFetcherWorker extends Worker
{
    public RemoteConfigFetcherWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork()
    {
        try
        {
            // Blocks for at most 60 seconds. A fetchAndActivate failure arrives wrapped in
            // ExecutionException, and running past the limit raises TimeoutException.
            Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate(), 60, TimeUnit.SECONDS);
            return Result.success();
        }
        catch (ExecutionException ex)
        {
            ex.printStackTrace();
            // If the remote config fetching fails due to a remote network
            // issue, then we should retry this work later.
            if(ex.getCause() instanceof FirebaseRemoteConfigClientException &&
                    ex.getCause().getCause() instanceof IOException)
            {
                return Result.retry();
            }
            // Any other fetch error, such as a client exception whose cause is not an IOException,
            // ends the work as failed with no retry.
            return Result.failure();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return Result.retry();
        }
        catch (TimeoutException e)
        {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
