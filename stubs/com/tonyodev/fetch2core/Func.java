// Stand-in for the Fetch downloader (not served): callback that receives one result.
package com.tonyodev.fetch2core;

import org.jetbrains.annotations.NotNull;

public interface Func<R> {
    void call(@NotNull R result);
}
