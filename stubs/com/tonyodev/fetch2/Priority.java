// Stand-in for the Fetch downloader (not served): request priority.
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
