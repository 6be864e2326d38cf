/*
 * Binder handed to bound clients so they can get the StepService instance through getService. A
 * direct object reference like this only works for clients in the same process.
 */
package com.privavo.cloud.ui.sport;

import android.os.Binder;

public class StepServiceBinder extends Binder {

    final StepService service;

    public StepServiceBinder(StepService service) {
        this.service = service;
    }

    public StepService getService() {
        return service;
    }

}
