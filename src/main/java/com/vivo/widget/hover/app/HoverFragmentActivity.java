package com.vivo.widget.hover.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of screens that take part in the mouse and stylus hover effect. The hover effect
 * itself (HoverEffect) is not in the build, so the activity is a plain FragmentActivity.
 */
public class HoverFragmentActivity extends FragmentActivity {
}
