package com.syrodex.cache;

/** Told how caching a native ad's video went (part 2). */
public interface VideoCacheListener {
}
