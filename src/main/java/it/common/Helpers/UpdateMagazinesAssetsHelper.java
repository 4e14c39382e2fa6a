/*
 * Reconciles magazine files on disk with a newly received list. It first deletes the assets
 * directory of each magazine stored in the database whose file name and revision no longer appear
 * in the list. It then marks each received magazine as downloaded when its file exists. For each
 * magazine whose assets directory is missing, it starts a DownloadFileAsyncTask and records it in
 * Utility.mapDownloadCovers by universal name. The list is updated in place, and
 * UpdateDownloadListEvent(true) is posted only when no cover download started.
 */
package it.common.Helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import de.greenrobot.event.EventBus;

import it.common.Application.UIApplication;
import it.common.AsyncTask.DownloadFileAsyncTask;
import it.common.Events.UpdateDownloadListEvent;
import it.common.Models.Magazine;
import it.zaldezo.FSA.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UpdateMagazinesAssetsHelper {

    @SuppressLint("NewApi")
    public static void updateMagazinesAssets(final Context context, ArrayList<Magazine> listMagazines) {

        Boolean needToDownloadCover = false;
        Boolean canRunManyAsycTasks = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB);
        ArrayList<Magazine> localListMagazines = (ArrayList<Magazine>) UIApplication.getMagazinesFromDB();
        int i;
        //elimino le revisioni delle riviste offline che non corrispondono più a quelle dell'elenco ricevuto
        Utility.mapDownloadCovers = new HashMap<>();
        // A local magazine is kept only if some received entry has both the same file name and the
        // same revision; otherwise its whole assets directory is deleted.
        if( localListMagazines.size() > 0 ) {
            Magazine magazine = null;
            for( i = 0; i < localListMagazines.size(); i++ ) {
                Boolean isOldRev = true;
                magazine = localListMagazines.get(i);
                for( int j = 0; j < listMagazines.size(); j++ ) {
                    Magazine magazine2 = listMagazines.get(j);
                    if (magazine.getFileName().equals(magazine2.getFileName()) &&
                            magazine.getRevision() == magazine2.getRevision()) {
                        isOldRev = false;
                    }
                }
                if( isOldRev ) {
                    File dir = new File(magazine.getAssetsDir());
                    deleteDirectory(dir);
                }
            }
        }

        i = 0;
        for( Magazine magazine: listMagazines ) {
            File file = new File(magazine.getAssetsDir());
            if( file.exists() ){
                // The path is built by plain concatenation, so assetsDir and the revision path
                // must carry their own trailing separators.
                file = new File(magazine.getAssetsDir() + magazine.getRevisionPath() + magazine.getFileName());
                if( file.exists() && file.isFile() ) {
                    magazine.setIsDownloaded(true);
                } else {
                    magazine.setIsDownloaded(false);
                }
                listMagazines.set(i, magazine);
            } else {
                if(!needToDownloadCover) {
                    needToDownloadCover = true;
                }

                //gestisco il recupero della copertina
                if(!Utility.mapDownloadCovers.containsKey(magazine.getUniversalName())) {
                    // From Honeycomb on, execute() runs tasks one at a time, so the thread pool
                    // executor is used to fetch covers in parallel.
                    if (canRunManyAsycTasks) {
                        Utility.mapDownloadCovers.put(magazine.getUniversalName(),
                                new DownloadFileAsyncTask(magazine, i, context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                    } else {
                        Utility.mapDownloadCovers.put(magazine.getUniversalName(),
                                new DownloadFileAsyncTask(magazine, i, context, true).execute());
                    }
                }
            }
            listMagazines.set(i, magazine);
            i++;
        }

        // When any cover download has started, no list event is posted here.
        if(!needToDownloadCover){
            EventBus.getDefault().post( new UpdateDownloadListEvent(true) );
        }

    }

    /**
     * Deletes children depth first and ignores the results of the inner deletes, so the return
     * value reflects only the final delete of path. A missing path returns false, and a path whose
     * listing is null returns true without being deleted.
     */
    private static boolean deleteDirectory(File path) {
        if( path.exists() ){
            File[] files = path.listFiles();
            if( files == null ){
                return true;
            }
            for( File file: files ){
                if( file.isDirectory()) {
                    deleteDirectory(file);
                }
                else {
                    file.delete();
                }
            }
        }
        return( path.delete() );
    }
}
