/*
 * Delivers a configuration JSON string, whether a result or an error, to the callback id held by
 * the fetcher. It is posted to and run on the store's UI thread.
 */
package com.telsator.digimagkiosk;

final class ConfigurationResultRunnable implements Runnable {

    private ConfigurationFetcher fetcher;
    private String json;

    ConfigurationResultRunnable(ConfigurationFetcher fetcher, String json) {
        super();
        this.fetcher = fetcher;
        this.json = json;
    }

    @Override
    public final void run() {
        fetcher.store.sendResult(fetcher.callbackId, json);
    }

}
