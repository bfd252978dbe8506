/*
 * Copies one URL to a local file on the IntentService worker thread and reports through a
 * ResultReceiver. The intent carries "inputurl", the target path "outputurl" and "receiver". Each
 * report is a Bundle with an int "progress": percentages and errors (-1) use result code 8344, the
 * final 100 uses 8345, so completion is told by the code.
 */
package com.elvarix.nameart.utility;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {


    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String urlToDownload = intent.getStringExtra("inputurl");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        int count;
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength is -1 when the server sends no length, which turns off the
            // percentage updates below.
            int lengthOfFile = connection.getContentLength();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(intent.getStringExtra("outputurl"));
            byte data[] = new byte[1024];

            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                //Update percentage, known only when the reply gave its length

                if (lengthOfFile > 0) {
                    Bundle resultData = new Bundle();
                    // total is a long, so total*100 cannot overflow; for a 524288-byte file, after
                    // 262144 bytes this sends 50. One report goes out per read, so a percentage
                    // can repeat.
                    resultData.putInt("progress", (int) (total * 100 / lengthOfFile));
                    receiver.send(8344, resultData);
                }

                // writing data to file
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();

            //Report error
            Bundle resultData = new Bundle();
            // Any failure, such as a bad URL or an unwritable path, sends -1 and returns before
            // the completion message.
            resultData.putInt("progress", -1);
            receiver.send(8344, resultData);

            return;
        } catch (Exception e) {
            //Report error
            e.printStackTrace();
            Bundle resultData = new Bundle();
            resultData.putInt("progress", -1);
            receiver.send(8344, resultData);

            return;
        }

        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);

        receiver.send(8345, resultData);

    }
}
