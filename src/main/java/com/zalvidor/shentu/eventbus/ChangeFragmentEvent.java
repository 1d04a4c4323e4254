/*
 * Carries one layout type as an event object; the constructor sets it, the setter can replace it
 * later, and the getter returns whichever value was set last.
 */
package com.zalvidor.shentu.eventbus;

import com.zalvidor.shentu.constants.Constants;

public class ChangeFragmentEvent {
    /** 打开界面事件 */
    private Constants.LayoutType layoutType;//场景类型

    public ChangeFragmentEvent(Constants.LayoutType type) {
        this.layoutType = type;
    }

    public void setLayoutType(Constants.LayoutType type) {
        this.layoutType = type;
    }

    public Constants.LayoutType getLayoutType() {
        return this.layoutType;
    }
}
