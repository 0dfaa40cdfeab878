// Stand-in for the Fetch downloader (not served): network a request may use.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
