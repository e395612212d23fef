/*
 * Flag values are powers of two (1, 2, 4), so they combine with bitwise OR, for example FLAG_FIRST
 * | FLAG_THIRD = 5, and test with AND. The nested classes hold mode and hidden values, and the
 * private constructor blocks instantiation.
 */
package com.vivo.obvezo.constants;

/**
 * flag的常量的定义
 */

public class FlagConstants {
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 4;

    public class ModeConstants {
        public static final int MODE_SECOND = 2;
        public static final int MODE_THIRD = 3;
        public static final int MODE_FOURTH = 4;
    }

    // 隐藏构造函数
    private FlagConstants() {
    }

    class HiddenFlagConstants {
        public static final int FLAG_HIDDEN_SECOND = 2;
    }
}
