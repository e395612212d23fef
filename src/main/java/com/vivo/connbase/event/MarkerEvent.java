package com.vivo.connbase.event;

/**
 * 标记Event
 */
public class MarkerEvent {
}
