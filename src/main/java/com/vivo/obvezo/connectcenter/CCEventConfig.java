/*
 * EventConfig whose constructor only sets the inherited pkg field.
 */
package com.vivo.obvezo.connectcenter;

import com.vivo.handoff.core.web.EventConfig;

public class CCEventConfig extends EventConfig
{
	public CCEventConfig(String pkg) //pkg 某个上报的APP
	{
		this.pkg = pkg;
	}
}
