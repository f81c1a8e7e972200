package com.talvotra.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads one episode file into its download folder. The bytes go to a temporary file that is
 * renamed only when complete, so a ready entry never points at a partial file.
 */
final class OfflineMedia {
    /** Polled between reads; cancelled() stops the download, bytes() reports the total so far. */
    interface Progress {
        boolean cancelled();

        void bytes(long done) throws IOException;
    }

    private final File dir;
    private final Progress progress;

    OfflineMedia(File dir, Progress progress) {
        this.dir = dir;
        this.progress = progress;
    }

    /**
     * Fetches the address that GuestPlayback.resolve already followed to its end, so it needs HTTP
     * 200 at once. The file is named "episode" plus the extension of the URL's path (letters and
     * digits only, up to 5), else ".mp4".
     */
    File download(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(10000);
        con.setReadTimeout(20000);
        con.setRequestProperty("User-Agent", "TalvoTra/1.0");
        try {
            int status = con.getResponseCode();
            if (status != 200) throw new IOException("Não foi possível baixar o episódio (HTTP " + status + ").");
            return save(con.getInputStream(), name(url));
        } finally {
            con.disconnect();
        }
    }

    static String name(URL url) {
        String path = url.getPath();
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        return "episode." + (ext.matches("[a-z0-9]{1,5}") ? ext : "mp4");
    }

    private File save(InputStream in, String name) throws IOException {
        dir.mkdirs();
        File part = new File(dir, name + ".part"), file = new File(dir, name);
        long done = 0;
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (progress.cancelled()) throw new IOException("Download cancelado.");
                    out.write(buffer, 0, read);
                    done += read;
                    progress.bytes(done);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        } finally {
            in.close();
        }
        if (progress.cancelled()) {
            part.delete();
            throw new IOException("Download cancelado.");
        }
        file.delete();
        if (!part.renameTo(file)) throw new IOException("Falha ao salvar o download.");
        return file;
    }
}
