/*
 * Shows folders as list rows, titled by folder name with a video count beneath, and drops the rows
 * of deleted folders from the list it shares with its caller.
 */
package znj.tune.hdvideoplayer.Adapter;

import android.content.Context;

import java.util.List;

import znj.tune.hdvideoplayer.Model.Folder;

/**
 * Rows of folders with their video count.
 */
public class FolderAdapter extends RowAdapter<Folder> {

    public FolderAdapter(Context context, List<Folder> folders) {
        super(context, folders);
    }

    @Override
    String name(Folder folder) {
        return folder.getName();
    }

    @Override
    String info(Folder folder) {
        // Only a count of exactly 1 takes the singular: 1 gives "1 video", while 0 gives "0
        // videos" and 2 gives "2 videos".
        return folder.getTotalVideos() + (folder.getTotalVideos() == 1 ? " video" : " videos");
    }

    public void deleteFolder(List<String> paths) {
        // Walks from the end so that removing index i leaves the indexes still to check unchanged.
        // A path that matches no row removes nothing. The list is not refreshed here, so the
        // caller calls notifyDataSetChanged afterwards.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (paths.contains(items.get(i).getPath())) {
                items.remove(i);
            }
        }
    }
}
