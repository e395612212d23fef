/*
 * Marker type that adds no methods, only making implementers Serializable.
 */
package com.vivo.vcodeimpl.event.quality;

import java.io.Serializable;

public abstract interface QualityBean
  extends Serializable
{}
