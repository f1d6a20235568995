package unnamed;

import android.app.job.JobService;

/** A job service whose public fields the app's component fills when it is created. */
public abstract class InjectingJobService extends JobService {

  @Override
  public void onCreate() {
    super.onCreate();
    ApplicationComponent.from(this).inject(this);
  }
}
