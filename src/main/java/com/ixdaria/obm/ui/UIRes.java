package com.ixdaria.obm.ui;

import com.ixdaria.obc.core.ObcRes;

/** The messages of the windows; the same bundle as ObcRes. */
public class UIRes extends ObcRes {
    public static final UIRes messages = new UIRes();
}
