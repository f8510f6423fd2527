package com.spreada.utils.chinese;

import com.luhuiguo.chinese.ChineseUtils;

/**
 * Stand-in for ZHConverter (not served by any registry), handing on to chinese-utils:
 * getInstance(0) converts to traditional script, getInstance(1) to simplified.
 */
public class ZHConverter {
    private final int type;

    private ZHConverter(int type) {
        this.type = type;
    }

    public static ZHConverter getInstance(int type) {
        return new ZHConverter(type);
    }

    public String convert(String text) {
        return type == 0 ? ChineseUtils.toTraditional(text) : ChineseUtils.toSimplified(text);
    }
}
