/*
 * Event object carrying a single string key that is set at construction.
 */
package it.common.Events;

public class UpdateDownloadCoverEvent {

    private String key;

    public UpdateDownloadCoverEvent(String key)
    {
        this.key = key;
    }

    public String getKey(){
        return this.key;
    }

}
