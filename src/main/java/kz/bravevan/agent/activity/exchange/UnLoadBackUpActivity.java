/*
 * Starts the FTP backup unload task once its views are ready and reports itself under the event
 * name unload_backup.
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.load.async.FTPBackUpUnLoaderAsyncTask;

public class UnLoadBackUpActivity extends AbstractLoadActivity {

  public void afterViews()
  {
    FTPBackUpUnLoaderAsyncTask exchange = new FTPBackUpUnLoaderAsyncTask(this, mLogStorage);
    exchange.execute();
  }

  @Override
  String getEventName()
  {
    return "unload_backup";
  }

}
