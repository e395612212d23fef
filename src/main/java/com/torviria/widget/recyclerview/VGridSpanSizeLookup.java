/*
 * Decides how many grid spans each item takes, from the host VRecyclerView's current grid option.
 * When the adapter implements IGridRuleAdapter, the item's own rule is searched for an option
 * whose breakpoint level matches the current one. Otherwise the current option's child span
 * applies to every item. Both paths fall back to 2 spans when no option is available.
 */
package com.torviria.widget.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.GridOp;

/**
 * gridlayout 的 SpanSizeLookup 处理
 */
public class VGridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  private static final String TAG = "VGridSpanSizeLookup";
  private VRecyclerView recyclerView;

  public VGridSpanSizeLookup(VRecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  @Override
  public int getSpanSize(int position) {
    // The adapter is read on every call, so swapping adapters changes the rule source immediately.
    if (recyclerView.getAdapter() instanceof IGridRuleAdapter) {
      GridRule gridRule = ((IGridRuleAdapter) recyclerView.getAdapter()).getGridRule(position);
      GridOp nowGridOp = null;
      VLogUtils.d(TAG,"nowGridOp:"+recyclerView.getCurGridOp());
      if (recyclerView.getCurGridOp() != null && gridRule.getGridOps() != null) {
        int currentLevel = recyclerView.getCurGridOp().getBreakPoint().getLevel();
        VLogUtils.d(TAG,"nowGridOp currentLevel = "+currentLevel);
        // The first option with a matching level wins; later ones with the same level are ignored.
        for (GridOp op : gridRule.getGridOps()) {
          if (op.getBreakPoint().getLevel() == currentLevel) {
            nowGridOp = op;
            break;
          }
        }
      }
      VLogUtils.d(TAG,"nowGridOp = "+nowGridOp+", position = "+position + ", gridRule = "+gridRule);
      if (nowGridOp != null) {
        return nowGridOp.getGridPair().getSpan(); // 根据断点探测调整
      } else {
        return 2;
      }
    } else {
      GridOp gridOp = recyclerView.getCurGridOp();
      VLogUtils.d(TAG,"gridOp = "+gridOp);
      if (gridOp != null) {
        VLogUtils.d(TAG,"nowGridOp = "+gridOp.getGridChild().getChildSpan());
        return (int) gridOp.getGridChild().getChildSpan();
      } else {
        return 2;
      }
    }
  }
}
