// Stand-in for the Fetch downloader (not served): state of one download as the listeners see it.
package com.tonyodev.fetch2;

public interface Download {
    int getId();

    /** Percent done, 0-100 (0 while the total size is unknown). */
    int getProgress();
}
