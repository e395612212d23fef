package com.torviria.widget.recyclerview;

import com.torviria.widget.responsive.grid.controller.GridRule;

/** An adapter whose rows each follow their own grid rule (their span). */
public interface IGridRuleAdapter {
    GridRule getGridRule(int position);
}
