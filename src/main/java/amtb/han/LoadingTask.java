/*
 * Fills a ProgressBar in ten steps of 100 ms on a background thread, with each step applied on the
 * main thread. The listener is called on the main thread once all ten steps have run.
 */
package amtb.han;

import android.os.AsyncTask;
import android.widget.ProgressBar;

/**
 * Advances the progress bar to full in the background, then tells the listener on the main thread.
 */
public class LoadingTask extends AsyncTask<String, Integer, Integer> {

    public interface LoadingTaskFinishedListener {
        void onTaskFinished();
    }

    private final ProgressBar progressBar;
    private final LoadingTaskFinishedListener finishedListener;

    public LoadingTask(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
        this.progressBar = progressBar;
        this.finishedListener = finishedListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Step i sets max*i/10 with integer division. A max of 100 gives 10, 20 … 100; a max of 15
        // gives 1, 3, 4 … 15.
        for (int i = 1; i <= 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            publishProgress(progressBar.getMax() * i / 10);
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // AsyncTask skips this when the task is cancelled, so the listener then never fires.
        finishedListener.onTaskFinished();
    }
}
