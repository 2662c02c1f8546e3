package p40fa73c9.pd27f5a16.pbea71c4f.p67b732dc;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Properties;

import p40fa73c9.pd27f5a16.pbea71c4f.ProcessCallback;
import p40fa73c9.pd27f5a16.pbea71c4f.pef319db6.pc2c30812.VodInfo;

/**
 * Talks to the IPTV provider's server for a user in the background.
 * CHECK_URL requests the link set with setYoutubeLink and hands the delegate a list whose first
 * element is true when the server answered with success. SET_STREAM_POSITION stores the position
 * set with setPositionInformation in the user's positions file under the files folder; it does
 * not answer the delegate.
 */
public class ServerTask extends AsyncTask<Void, Void, LinkedList> {
    private final String filesDir;
    private final User user;
    private final ProcessCallback delegate;
    private final ServerAction.Type type;
    private String link;
    private long position;
    private String kind;
    private VodInfo vodInfo;

    public ServerTask(Context context, String filesDir, User user, ProcessCallback delegate, ServerAction.Type type, Integer id) {
        this.filesDir = filesDir;
        this.user = user;
        this.delegate = delegate;
        this.type = type;
    }

    public void setYoutubeLink(String link) {
        this.link = link;
    }

    /**
     * @param position the stop position in milliseconds
     * @param kind     the kind of stream, such as "movie"
     */
    public void setPositionInformation(long position, String kind, VodInfo vodInfo) {
        this.position = position;
        this.kind = kind;
        this.vodInfo = vodInfo;
    }

    @Override
    protected LinkedList doInBackground(Void... voids) {
        if (type == ServerAction.Type.CHECK_URL) {
            LinkedList result = new LinkedList();
            result.add(checkUrl());
            return result;
        }
        if (vodInfo != null) {
            storePosition();
        }
        return null;
    }

    private boolean checkUrl() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            try {
                return connection.getResponseCode() < 400;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private void storePosition() {
        // One "kind.streamId=ms" line per stream in <files folder>/<username>.positions
        File file = new File(filesDir, user.getUsername() + ".positions");
        Properties positions = new Properties();
        try {
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    positions.load(in);
                }
            }
            positions.setProperty(kind + "." + vodInfo.getStream_id(), Long.toString(position));
            try (OutputStream out = new FileOutputStream(file)) {
                positions.store(out, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(LinkedList result) {
        if (type == ServerAction.Type.CHECK_URL) {
            delegate.processFinish(result);
        }
    }
}
