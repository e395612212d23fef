/*
 * Declares a final class with no members.
 */
package com.vivo.vcodeimpl;

public final class EmptyMarker {}
