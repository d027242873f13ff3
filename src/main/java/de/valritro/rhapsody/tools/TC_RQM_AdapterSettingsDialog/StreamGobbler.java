package de.valritro.rhapsody.tools.TC_RQM_AdapterSettingsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of the RQM adapter process line by line on its own thread, so the process never
 * blocks on a full pipe, and keeps the text read since the last clearOutput().
 */
public class StreamGobbler extends Thread {

    /**
     * The stream is only read, never closed, by this class.
     */
    private InputStream is = null; //the stream of the RQM adapter process
    private StringBuilder output = new StringBuilder(); //the lines read since the last clearOutput

    StreamGobbler(InputStream is) {
        this.is = is;
    }

    // The text is shared with the timer thread of the dialog, so every access holds this lock.
    public synchronized String getOutput() {
        return output.toString();
    }

    public synchronized void clearOutput() {
        output.setLength(0);
    }

    @Override
    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null) {
                // The lock is held per appended line, not around readLine, so getOutput and
                // clearOutput never wait on a blocked read.
                synchronized (this) {
                    // readLine drops the line terminator, so every line ends in a single "\n",
                    // even when the process writes "\r\n".
                    output.append(line).append("\n");
                }
            }
        }
        catch (IOException e) {
            //the stream ends with the process
        }
    }
}
