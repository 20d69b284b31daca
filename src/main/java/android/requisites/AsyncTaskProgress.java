/*
 * Base for background tasks that report float progress to a ProgressSplitDialog and pass their
 * result to an optional callback. The constructor stores the dialog and callback before handing
 * the task and its params to Util.execAsyncTask.
 */
package android.requisites;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.requisites.event.BaseEvent;
import android.requisites.views.ProgressSplitDialog;

public abstract class AsyncTaskProgress<Param,Return> extends AsyncTask<Param,Float,Return>{
	protected ProgressSplitDialog ProgSplitDial;
	private BaseEvent.Event1<Return> PostEvent;

	@SuppressLint("NewApi")
	public AsyncTaskProgress(ProgressSplitDialog psd, BaseEvent.Event1<Return> postEvt, Param... params) {
		ProgSplitDial = psd;
		PostEvent = postEvt;
		Util.execAsyncTask(this, false, params);
	}
	
	@Override
	protected void onProgressUpdate(Float... values) {
		ProgSplitDial.incrementProgressBy_dec(values[0]);
	}
	
	@Override
	protected void onPostExecute(Return result) {
		if(PostEvent != null) PostEvent.doStuff(result);
	}
}
