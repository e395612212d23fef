/* Stand-in for the vendor account SDK behind BBKAccountManager (the SDK is not served; sign-in is not rebuilt). */
package com.evmerel.account.base.command;

/** A request to the account app; the stand-in's requests end at once, unanswered (signed out). */
public class AbsCommand {
}
