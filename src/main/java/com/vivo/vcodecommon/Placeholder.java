/*
 * An empty final class with no members.
 */
package com.vivo.vcodecommon;

public final class Placeholder {
}
