// Stand-in for EasyRefreshLayout's LoadModel (com.ajguan.library): how the list loads more; the app only
// turns loading more off.
package com.ajguan.library;

public enum LoadModel {
    NONE
}
