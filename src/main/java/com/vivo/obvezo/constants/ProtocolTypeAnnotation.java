/*
 * Protocol codes written in hex, 0x00 to 0x04, decimal 0 to 4, with 0 as none.
 */
package com.vivo.obvezo.constants;

/**
 * 协议类型的定义
 */
public @interface ProtocolTypeAnnotation {
    int PROTOCOL_NONE = 0x00;
    int PROTOCOL_TCP = 0x01;
    int PROTOCOL_UDP = 0x02;
    int PROTOCOL_BLE = 0x03;
    int PROTOCOL_P2P = 0x04;
}
