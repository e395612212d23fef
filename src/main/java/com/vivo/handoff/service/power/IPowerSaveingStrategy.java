/*
 * An empty interface with no members, so implementing it adds no methods or contract.
 */
package com.vivo.handoff.service.power;

public abstract interface IPowerSaveingStrategy {}
