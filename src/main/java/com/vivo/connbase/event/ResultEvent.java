/*
 * BaseEvent that carries one ServiceRecord, stored by reference. Its code stays 0, and setResult
 * returns this for chaining.
 */
package com.vivo.connbase.event;

import com.vivo.connbase.ble.model.ServiceRecord;

public class ResultEvent extends BaseEvent {

    private ServiceRecord result;

    public ResultEvent(ServiceRecord result) {
        this.result = result;
    }

    public ResultEvent setResult(ServiceRecord result) {
        this.result = result;
        return this;
    }

    public ServiceRecord getResult() {
        return result;
    }
}
