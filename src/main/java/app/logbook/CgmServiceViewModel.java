/*
 * Starts and binds the CGM background service while the view model lives, and builds a network
 * sync repository from the application. When the binding connects, the service instance is stored
 * in a field and pushed to a BehaviorSubject, so observers that subscribe later still get the
 * latest service. onCleared unbinds the shared connection. restartComms stops the current service
 * if one is bound, then starts and binds it again through the same connection object.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncRepository;

import io.reactivex.subjects.BehaviorSubject;

public class CgmServiceViewModel extends AndroidViewModel {

  /**
   * Null until onServiceConnected runs, and null again after onServiceDisconnected, so callers
   * must check it before use.
   */
  public CGMService service;

  /**
   * Replays the most recent bound service to each new subscriber; a disconnect clears the field
   * but emits nothing here.
   */
  public BehaviorSubject<CGMService> serviceSubject =
      BehaviorSubject.create();

  public ServiceConnection serviceConnection =
      new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          // The cast assumes the binder comes from CGMService running in this process.
          CGMService.CgmBinder binder = (CGMService.CgmBinder) service;
          CgmServiceViewModel.this.service = binder.service;
          serviceSubject.onNext(CgmServiceViewModel.this.service);
          Log.e("cgmdebug", "ServiceBound: " + CgmServiceViewModel.this.service.binder.isBinderAlive());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          service = null;
        }
      };

  public final SyncRepository repository;

  public CgmServiceViewModel(Application application) {
    super(application);
    // Starting before binding means the service is also a started service, so it does not depend
    // on this binding alone to keep running.
    application.startService(new Intent(application, CGMService.class));
    application.bindService(
        new Intent(application, CGMService.class), serviceConnection, Context.BIND_IMPORTANT);
    repository = new RetrofitNetworkGateway(this.getApplication());
  }

  @Override
  public void onCleared() {
    super.onCleared();
    // Balances the bind made in the constructor, using the same connection object.
    getApplication().unbindService(serviceConnection);
  }

  public void restartComms() {
    // When no binding has connected yet, only the start and bind below run.
    if (service != null) {
      service.stopSelf();
    }
    getApplication().startService(new Intent(getApplication(), CGMService.class));
    getApplication()
        .bindService(
            new Intent(getApplication(), CGMService.class),
            serviceConnection,
            Context.BIND_IMPORTANT);
  }
}
