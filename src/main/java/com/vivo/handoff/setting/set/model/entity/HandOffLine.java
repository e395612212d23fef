/*
 * Declares a handoff item type that adds nothing to HandoffBaseSet.
 */
package com.vivo.handoff.setting.set.model.entity;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

public class HandOffLine extends HandoffBaseSet {
}
