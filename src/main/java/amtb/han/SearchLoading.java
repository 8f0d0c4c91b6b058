/*
 * Fragment shown while a search loads: it starts LoadingTaskSearch with its progress bar and, when
 * the task reports back, switches Search to tab 0.
 */
package amtb.han;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SearchLoading extends Fragment implements LoadingTaskSearch.LoadingTaskFinishedListener {
	View search_loading;
	ProgressBar progressBar;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		search_loading = inflater.inflate(R.layout.search_loading, container, false);
		context = getActivity();
		
		//獲取 progressBar 顯示進度
		progressBar = (ProgressBar) search_loading.findViewById(R.id.progressBar);
		
		//初始化 task
		LoadingTaskSearch task = new LoadingTaskSearch(progressBar,this);
		//activitiy執行task
		task.execute("");
		
		return search_loading;
	}

	@Override
	public void onTaskFinished(){
		//跳轉
		Search.setTabSelection(0);
	}
}
