// Stand-in for the Fetch downloader (not served): one part of a download (this stand-in downloads in a single part).
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
