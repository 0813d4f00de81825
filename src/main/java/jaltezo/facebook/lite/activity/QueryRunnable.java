/*
 * Runnable that passes its QueryDelayTask's token to that task's fragment through
 * handleOnQueryReceived.
 */
package jaltezo.facebook.lite.activity;

class QueryRunnable implements Runnable {
    final QueryDelayTask queryDelayTask;

    QueryRunnable(QueryDelayTask queryDelayTask) {
        this.queryDelayTask = queryDelayTask;
    }

    @Override
    public void run() {
        queryDelayTask.fragment.handleOnQueryReceived(queryDelayTask.token);
    }
}
