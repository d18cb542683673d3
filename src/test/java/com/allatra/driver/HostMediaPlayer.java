/*
 * Registers each local data source with ShadowMediaPlayer before the real setDataSource runs. It
 * gives the source a MediaInfo whose duration HostMedia measures from the file's content, with no
 * preparation delay, so the player reports that length.
 */
package com.allatra.driver;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/** The MediaPlayer's shadow for the driver: a local file plays for its real length, as on a device. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(HostMedia.durationMillis(fd, offset, length), 0));
        super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        // Paths that are not regular files, such as URLs, get no measured info here.
        if (new File(path).isFile()) addMediaInfo(DataSource.toDataSource(path), new MediaInfo(HostMedia.durationMillis(path), 0));
        super.setDataSource(path);
    }
}
