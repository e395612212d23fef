package com.vivo.handoff.service.agreement.dock;

/**
 * @interface : com.vivo.handoff.service.agreement.dock.IPadDockAdapter
 */
public interface IPadDockAdapter {
}
