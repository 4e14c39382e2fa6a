/*
 * Event object carrying a Boolean download flag; UpdateMagazinesAssetsHelper posts it with true.
 */
package it.common.Events;

public class UpdateDownloadListEvent {

    private Boolean isDownloaded;

    public UpdateDownloadListEvent(Boolean isDownloaded)
    {
        this.isDownloaded = isDownloaded;
    }

    public Boolean getIsDownloaded(){
        return this.isDownloaded;
    }

}
