/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base;

/** Result listener of the account SDK; the stand-in never has a result to deliver to it. */
public interface OnRetrievedInfoListener {
}
