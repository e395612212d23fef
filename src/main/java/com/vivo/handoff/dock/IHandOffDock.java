package com.vivo.handoff.dock;

/**
 * 定义档板拉活操作接口
 */
public interface IHandOffDock {
}
