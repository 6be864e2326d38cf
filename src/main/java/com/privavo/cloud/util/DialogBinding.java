package com.privavo.cloud.util;

import net.duohuo.dhroid.dialog.IDialog;

/**
 * The app's dialog helper as DHroid's Ioc binds it; no caller asks it for a dialog.
 */
public class DialogBinding implements IDialog {
}
