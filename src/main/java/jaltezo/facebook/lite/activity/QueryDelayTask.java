/*
 * Timer task that, when it fires, posts a QueryRunnable through Utils.runOnUIThread, so the stored
 * fragment then handles the stored query token.
 */
package jaltezo.facebook.lite.activity;

import jaltezo.facebook.lite.custome.Utils;
import jaltezo.facebook.lite.spyglass.tokenization.QueryToken;

import java.util.TimerTask;

class QueryDelayTask extends TimerTask {
	final BaseActivity.PostFbDialogFragment fragment;
	final QueryToken token;

	QueryDelayTask(BaseActivity.PostFbDialogFragment fragment, QueryToken token) {
		this.fragment = fragment;
		this.token = token;
	}

	@Override
	public void run() {
		Utils.runOnUIThread(new QueryRunnable(QueryDelayTask.this));
	}
}
