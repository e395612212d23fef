package com.vivo.connbase.event;

/**
 * 空事件
 */
public class EmptyEvent {}
