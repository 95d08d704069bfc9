package com.yahoo.mashebem.yoyoemojination.Utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Runs a Glide listener's onResourceReady on the main thread. submit() calls its listener back on
 * Glide's worker thread, where views, toasts and the adapters' lists may not be touched; a call
 * already on the main thread, as for a memory-cache hit, runs at once.
 */
public final class MainThreadListener<R> implements RequestListener<R> {
    private final RequestListener<R> listener;

    private MainThreadListener(RequestListener<R> listener) {
        this.listener = listener;
    }

    public static <R> RequestListener<R> of(RequestListener<R> listener) {
        return new MainThreadListener<>(listener);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        return listener.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return listener.onResourceReady(resource, model, target, dataSource, isFirstResource);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResourceReady(resource, model, target, dataSource, isFirstResource));
        return false;
    }
}
