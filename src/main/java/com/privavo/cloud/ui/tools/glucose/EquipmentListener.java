/*
 * Callback that receives the int position chosen, as SelectEquipmentFragment reports it.
 */
package com.privavo.cloud.ui.tools.glucose;

public interface EquipmentListener {
    public void onEquipmentSelected(int position);
}
