/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base;

public interface OnAccountPhotoDataListener {
    void onPhotoError(int stat, String msg);

    void onPhotoLoad(int stat, String data);
}
