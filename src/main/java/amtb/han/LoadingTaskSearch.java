package amtb.han;

import android.widget.ProgressBar;

/**
 * SearchLoading's LoadingTask, with a listener of its own.
 */
public class LoadingTaskSearch extends LoadingTask {

    public interface LoadingTaskFinishedListener extends LoadingTask.LoadingTaskFinishedListener {
    }

    public LoadingTaskSearch(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
        super(progressBar, finishedListener);
    }
}
